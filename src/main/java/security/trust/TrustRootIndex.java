package security.trust;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Create an index structure for mapping certificates to their trust anchor (root
 * certificate).
 */
public abstract class TrustRootIndex {
    /**
     * Returns the trust anchor for {@code cert}, or null if none is found.
     */
    public abstract X509Certificate findTrustAnchor(X509Certificate cert);

    /**
     * Uses reflection to extract a trust index from {@code trustManager}. Falls back to an
     * index of the trust manager's accepted issuers.
     */
    public static TrustRootIndex ofTrustManager(X509TrustManager trustManager) {
        try {
            // getDeclaredMethod searches only the trust manager's own class, not its superclasses,
            // so a method declared on a parent class is missed and the fallback index is used.
            Method method = trustManager.getClass().getDeclaredMethod(
                    "findTrustAnchorByIssuerAndSignature", X509Certificate.class);
            // The method is private, so access must be enabled before it can be invoked. Doing it
            // once here lets every lookup reuse the same Method.
            method.setAccessible(true);
            return new ReflectiveTrustRootIndex(trustManager, method);
        } catch (NoSuchMethodException ignored) {
        }

        // The fallback index is built once from the issuers accepted at this moment. Issuers added
        // to the manager later are not seen.
        return ofCertificates(trustManager.getAcceptedIssuers());
    }

    /**
     * Creates an index of {@code certificates}, indexed by subject.
     */
    public static TrustRootIndex ofCertificates(X509Certificate... certificates) {
        return new BySubjectIndex(certificates);
    }

    /**
     * Implements a trust index using a private method reflectively extracted from the
     * provided trust manager.
     */
    static final class ReflectiveTrustRootIndex extends TrustRootIndex {
        private final Method method;
        private final X509TrustManager manager;

        ReflectiveTrustRootIndex(X509TrustManager manager, Method method) {
            this.method = method;
            this.manager = manager;
        }

        @Override
        public X509Certificate findTrustAnchor(X509Certificate cert) {
            try {
                // The reflected method returns a TrustAnchor rather than a certificate, and null
                // means no anchor was found.
                TrustAnchor trustAnchor = (TrustAnchor) method.invoke(manager, cert);
                return trustAnchor != null ? trustAnchor.getTrustedCert() : null;
            } catch (IllegalAccessException e) {
                // Access was enabled in ofTrustManager, so an access failure is not expected here.
                throw new AssertionError();
            } catch (InvocationTargetException ignored) {
                // Any exception thrown inside the trust manager's method is treated as "no
                // anchor".
                return null;
            }
        }
    }

    /**
     * Implements a trust index by subject lookup and signature verification.
     */
    static final class BySubjectIndex extends TrustRootIndex {
        /**
         * Insertion order is kept, and each list keeps input order, so among roots sharing a
         * subject the earliest one that verifies wins.
         */
        private final Map<X500Principal, List<X509Certificate>> bySubject
                = new LinkedHashMap<X500Principal, List<X509Certificate>>();

        public BySubjectIndex(X509Certificate... certificates) {
            for (X509Certificate certificate : certificates) {
                // Several certificates may share a subject, so each subject maps to a list and
                // duplicates are all kept.
                X500Principal subject = certificate.getSubjectX500Principal();
                List<X509Certificate> sameSubject = bySubject.get(subject);
                if (sameSubject == null) {
                    sameSubject = new ArrayList<X509Certificate>(1);
                    bySubject.put(subject, sameSubject);
                }
                sameSubject.add(certificate);
            }
        }

        /**
         * Returns the indexed certificate whose subject is the issuer of {@code cert} and
         * whose key verifies {@code cert}, or null if there is none.
         */
        @Override
        public X509Certificate findTrustAnchor(X509Certificate cert) {
            X500Principal issuer = cert.getIssuerX500Principal();
            // A matching issuer name is not enough on its own. The signature check below decides.
            List<X509Certificate> potentialIssuers = bySubject.get(issuer);
            if (potentialIssuers == null) {
                return null;
            }

            for (X509Certificate potentialIssuer : potentialIssuers) {
                PublicKey key = potentialIssuer.getPublicKey();
                try {
                    // verify throws on a wrong key or a bad signature. Any exception moves on to
                    // the next candidate.
                    cert.verify(key);
                    return potentialIssuer;
                } catch (Exception e) {
                    // not signed by this certificate, try the next one
                }
            }
            return null;
        }
    }
}
