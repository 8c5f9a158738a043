/*
 * Encrypts short text with RSA/PKCS#1 and returns it as Base64, using a key that setPublicKey must
 * install first. setPublicKey gets that key by RSA-decrypting its argument with the embedded
 * publicKeyText key. Until that succeeds, encryption yields null. Both encrypt methods put "AAA"
 * and a five-character suffix in front of the text, taking the suffix from the caller's key or the
 * clock in encryptPayload and from a constant in encryptFixed. Both print and swallow crypto
 * exceptions and return null.
 */
package cmb.pb.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {

    // placeholder key bytes
    static byte keyData[] = new byte[128];

    /**
     * Base64 of an X.509-encoded RSA public key; it is used only to unwrap the key that is passed
     * to setPublicKey.
     */
    static String publicKeyText = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk+PFDSFypJvT2VZOvh7L3fUf52aAgtSjxZT4ifKEyj1PIDaj8FCC3880xD0chYEXg+CpkVnj9WYCfBDqeDpNYdRBSKIf2LP/26CObifDxd9VK+4VY/vsiW0qtqjuxVtLHficIjeB34FhdTve7mzXOaecepdwaRSMbzPsonIdeb3ysiSC20XYuzYmfolNVDQIgMVq8tRvacKhc65nLHRovBUTmeUa7tu+1rftsXW8/WbfsHp1YftnqFnb1V/MCtCUcmp3q3fYzxMjukS0lvIodw3zDyuC2vC9ne3ICAg60OHRbEWSKjxlvqrKNdnAYbaKgPbDwBLo2wBCC5qfFpMppQIDAQAB";

    /**
     * The working key. It stays null until setPublicKey succeeds, and encryptRsa returns null
     * while it is null.
     */
    static PublicKey publicKey = null;


    public static String encryptPayload(String hashData, String macKey) {

        String msub;

        String encodeData = null;

        if ((hashData == null))
            return null;

        // A key shorter than 5 characters is replaced by the last 12 digits of the current time in
        // milliseconds, so the suffix becomes the clock's last five digits.
        if ((macKey == null || macKey.length() < 5)) {
            String tmp = Long.toString(System.currentTimeMillis());
            macKey = tmp.substring(tmp.length() - 12);
        }

        // For example, macKey "6225880123" gives msub "80123", and "AAA80123" followed by hashData
        // is encrypted; getBytes uses the platform default charset.
        msub = macKey.substring(macKey.length() - 5);
        try {
            // PKCS#1 v1.5 accepts at most the modulus length in bytes minus 11. Longer input
            // throws IllegalBlockSizeException, which is caught below and leaves the result null.
            encodeData = Base64.encodeBytes(encryptRsa(("AAA" + msub + hashData).getBytes()));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return encodeData;
    }

    public static void setPublicKey(String str)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // str must decode to an RSA block that the embedded key decrypts into X.509 key bytes.
        // publicKey is assigned only after every step succeeds, so a failure keeps the previous
        // key.
        PublicKey inner = toPublicKey(Base64.decode(publicKeyText));

        publicKey = toPublicKey(decryptRsa(Base64.decode(str), inner));
    }

    public static byte[] encryptRsa(byte body[]) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte ret[] = null;
        if (body != null && publicKey != null) {
            Cipher ch = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            ch.init(Cipher.ENCRYPT_MODE, publicKey);
            ret = ch.doFinal(body);
        }
        return ret;
    }

    public static byte[] decryptRsa(byte cipherbytes[], Key key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher ch = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ch.init(Cipher.DECRYPT_MODE, key);
        return ch.doFinal(cipherbytes);
    }

    public static String encryptFixed(String hashData) {
        String encodeData = null;
        // Every call here uses the same prefix, "AAA" plus the literal's last five characters,
        // whatever the input.
        if (hashData == null
                || "1234567890" == null || "1234567890".length() < 5)
            return null;
        try {
            encodeData = Base64.encodeBytes(
                    encryptRsa(("AAA" + "1234567890".substring("1234567890".length() - 5) + hashData).getBytes()));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return encodeData;


    }

    public static PublicKey toPublicKey(byte[] keyBytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // keyBytes must be a DER SubjectPublicKeyInfo structure, and both keys that setPublicKey
        // handles are in that form.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509KeySpec);
    }

    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
