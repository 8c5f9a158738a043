/*
 * Prepares the app's JSON requests and hands each to one shared queue that is created on first
 * use. A subclass constructor passes in the URL, the listener and a method number, fills params,
 * rawBody, requestBody or paging, then calls init(). init() swaps the HTTPS socket factory in
 * production, calls two inherited setters and submits the request. Relative URLs get the
 * configured call URL prefixed before they reach the superclass. Headers carry the auth token,
 * city, paging and device details, and the body is JSON built from the first non-null of params,
 * rawBody or requestBody. Each response is logged, HTML answers stop at the request's own
 * listener, and gzip bodies are inflated into a string.
 */
package cn.valmevex.mydoctor.framework.request;

import android.net.Uri;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.config.ServerConfig;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.AppUtils;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.IoUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

import com.chinaway.framework.swordfish.network.http.m_2;
import com.chinaway.framework.swordfish.network.http.n;
import com.chinaway.framework.swordfish.network.http.toolbox.k;
import com.chinaway.framework.swordfish.network.http.toolbox.l;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomHttpRequest extends k {
    /**
     * Shared by every request in the process; getRequestQueue() creates it from the application
     * context on first use, and nothing here resets it.
     */
    private static m_2 requestQueue;
    /**
     * Holds the listener of the most recently constructed request; the HTML check in the response
     * override reads ownListener instead of this field.
     */
    protected static CustomHttpResponseListener listener;
    /** This request's own listener, told of an HTML answer. */
    private final CustomHttpResponseListener ownListener;

    /**
     * Subclasses set this before init(); when it is non-null, its cursor and a positive count
     * become the X-Page-Cursor and X-Page-Count headers.
     */
    protected NameCount paging;

    // 传输参数
    protected Map<String, Object> params;
    /**
     * Used in two places: as the map returned by 性本善(), and as the JSON body from 习相远() when
     * params and rawBody are both null.
     */
    protected RequestParams requestBody;

    /**
     * Sent as-is, in the platform default charset, when params is null; it takes priority over
     * requestBody.
     */
    protected String rawBody;
    protected String body;
    protected String url;

    /**
     * Builds the queue lazily on the first call; later calls return the same instance.
     */
    protected static m_2 getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = l.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(ValmevexApplication
                    .appContext);
        }
        return requestQueue;
    }

    /**
     * The URL is normalized before the superclass sees it. The same listener fills both listener
     * parameters, which works because CustomHttpResponseListener implements both n.a_2 and n.b_2.
     * Construction alone does not submit anything; init() does.
     */
    public CustomHttpRequest(String url, CustomHttpResponseListener listener,
            int method) {
        super(method, normalizeUrl(url), listener, listener);

        // This listener is static, so each new request replaces it.
        CustomHttpRequest.listener = listener;
        this.ownListener = listener;
    }

    public static String normalizeUrl(String url) {
        LogUtils.warn("CustomHTTPRequest", url);

        if (StringUtils2.isNullOrEmpty(url))
            return null;

        Uri parsedUri = Uri.parse(url);
        if (parsedUri.getScheme() == null) {
            url = ServerConfig.EnvConfig.callUrl + url;
        }
        return url;
    }

    /**
     * Submits this object to the shared queue, so it belongs at the end of a subclass constructor;
     * any field set after it returns is set after submission.
     */
    public void init() {
        // The default HTTPS socket factory is replaced only in production.
        if (ApiUrls.isProduction) {
            trustAllCertificates();
        }

        // 20 秒超时，不重试
        U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(
                new com.chinaway.framework.swordfish.network.http.d(
                        20000, 0,
                        1.0F));

        U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(false);

        getRequestQueue().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(this);
    }

    /**
     * Returns requestBody's map when one is set, otherwise whatever the superclass returns.
     */
    @Override
    protected Map<String, String> 性本善() {
        return requestBody != null ? requestBody.toMap()
                : super.性本善();
    }

    /**
     * Builds a fresh map on each call. getDebugInfo() calls this too, so every header added here
     * also appears in the response log.
     */
    @Override
    public Map<String, String> 性相近() {
        Map<String, String> headers = new HashMap<String, String>();
        // token
        String token = getAuthToken();
        // No token header is sent when no user is signed in, because getAuthToken() returns an
        // empty string in that case.
        if (!StringUtils2.isNullOrEmpty(token)) {
            headers.put("X-Auth-Token", token);
        }
        String cityId = getCityId();
        // Left out only when the selected city's id is null.
        if (cityId != null) {
            headers.put("X-City", cityId);
        }
        if (paging != null) {
            if (paging.getCursor() != null) {
                headers.put("X-Page-Cursor", paging.getCursor());
            }
            // A count of zero or less sends no X-Page-Count header; PagedRequest's cursor
            // constructor uses 10.
            if (paging.getCount() > 0) {
                headers.put("X-Page-Count", "" + paging.getCount());
            }
        }


        //添加 Device Infos
        String platform = com.chinaway.framework.swordfish.c.e.人之初(ValmevexApplication.getInstance());

        // Has the form Android-<versionName>-<platform>.
        headers.put("User-Agent", "Android" + "-" + AppUtils.getVersionName(ValmevexApplication.getInstance()) + "-" + platform);
        headers.put("X-Device-Token", DeviceUtils.getStoredDeviceId());
        // Because gzip is requested here, the response override inflates gzip bodies itself.
        headers.put("Accept-Encoding", "gzip");

        return headers;
    }

    /**
     * Chooses one source in a fixed order: params, then rawBody, then requestBody's map. A
     * PostRequest given both a requestBody and a body map therefore sends only the map. Null means
     * no body, and the bytes use the platform default charset.
     */
    @Override
    public byte[] 习相远() {
        if (params != null) {
            return new com.google.gson.Gson().toJson(params).getBytes();
        } else if (rawBody != null) {
            return rawBody.getBytes();
        } else if (requestBody != null) {
            return new com.google.gson.Gson().toJson(requestBody.toMap()).getBytes();
        } else {
            return null;
        }
    }

    /**
     * getDebugInfo() logs this value under Body-Content-Type.
     */
    @Override
    public String 苟不教() {
        return "application/json";
    }

    /**
     * Returns an empty string rather than null when no user is signed in; 性相近() treats empty and
     * null the same.
     */
    private String getAuthToken() {
        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        return user != null ? user.token : "";
    }

    private String getCityId() {
        return CityManager.getInstance().getSelectedCity().id;
    }

    /**
     * Logs every response first. It returns null for text/html when this request has its own
     * listener, inflates gzip bodies, and otherwise defers to the superclass.
     */
    @Override
    protected n<String> U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.chinaway.framework.swordfish.network.http.i response) {
        // Serialise the data into a string.
        String gzip = response.性本善.get("Content-Encoding");
        String contentType = response.性本善.get("Content-Type");

        logResponse(response);

        // HTML 响应不按接口数据解析
        if (contentType != null && contentType.contains("text/html") && ownListener != null) {
            // hideLoading() shows the network-failure toast, and returning null skips both the
            // gzip path and the superclass path.
            ownListener.hideLoading();
            return null;
        }

        // Only a "gzip" value, matched ignoring case, is inflated; any other encoding falls
        // through to the superclass unchanged.
        if (gzip != null) {
            if ("gzip".equalsIgnoreCase(gzip)) {
                InputStream in;
                GZIPInputStream gzin = null;
                try {
                    in = new ByteArrayInputStream(response.人之初);
                    gzin = new GZIPInputStream(in);
                    // Decodes with the platform default charset.
                    InputStreamReader xover = new InputStreamReader(gzin);
                    BufferedReader reader = new BufferedReader(xover);
                    String line = null;
                    StringBuilder strBuilder = new StringBuilder();
                    // readLine() strips line terminators, so line breaks in the body are lost when
                    // the lines are joined.
                    while ((line = reader.readLine()) != null) {
                        strBuilder.append(line);
                    }
                    xover.close();
                    reader.close();
                    gzin.close();

                    // The inflated string, not the raw bytes, becomes the result here.
                    return n
                            .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(strBuilder.toString(), com.chinaway.framework.swordfish.network.http.toolbox.e
                                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response));
                } catch (IOException e1) {
                    // On a read error the gzip stream is closed and the raw response goes to the
                    // superclass path instead.
                    IoUtils.closeQuietly(gzin);
                    return super.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response);
                }
            }

        }

        return super.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response);
    }

    /** 使用系统默认的证书与主机名校验 */
    static TrustManager[] trustManagers = new TrustAllCertificates[]{new TrustAllCertificates()};
    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Calling init with null key and trust managers makes JSSE use its defaults. The resulting TLS
     * factory becomes the process-wide HttpsURLConnection default. Any failure is only printed,
     * and the previous factory stays in place.
     */
    protected static void trustAllCertificates() {
        try {
            // 使用系统默认的证书校验
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards both checks to the first X509TrustManager from the default TrustManagerFactory. If
     * none was found, every check throws CertificateException and no issuers are reported.
     */
    static class TrustAllCertificates implements X509TrustManager {
        private final X509TrustManager delegate = defaultTrustManager();

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust store.
                factory.init((java.security.KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (java.security.GeneralSecurityException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void checkClientTrusted(
                java.security.cert.X509Certificate[] x509Certificates, String s)
                throws java.security.cert.CertificateException {
            if (delegate == null) {
                throw new java.security.cert.CertificateException("No default trust manager");
            }
            delegate.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(
                java.security.cert.X509Certificate[] x509Certificates, String s)
                throws java.security.cert.CertificateException {
            if (delegate == null) {
                throw new java.security.cert.CertificateException("No default trust manager");
            }
            delegate.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate != null ? delegate.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    /**
     * Builds the map that logResponse prints: the current headers with the token masked as ***,
     * the URL and the method value. When the method value is 1, which PostRequest passes, it also
     * adds the body as text and its content type.
     */
    private final Map<String, String> getDebugInfo() {
        Map<String, String> H = new HashMap<String, String>();
        try {
            // 本块中的方法均未声明该异常，此处保证 catch 子句合法
            if (false) {
                throw (com.chinaway.framework.swordfish.network.http.a_2) null;
            }
            String url = 昔孟母();
            H.putAll(性相近());
            if (H.containsKey("X-Auth-Token")) {
                H.put("X-Auth-Token", "***");
            }
            H.put("url", url);
            H.put("method", String.valueOf(教之道()));
            if (教之道() == 1) {
                byte[] bodyBytes = 习相远();
                if (bodyBytes != null) {
                    H.put("body", new String(bodyBytes));
                }
                H.put("Body-Content-Type", 苟不教());
            }
        } catch (com.chinaway.framework.swordfish.network.http.a_2 e) {
            e.printStackTrace();
        }

        return H;
    }

    /**
     * Prints one block per response: the class name, the request details, a separator, then the
     * response headers.
     */
    private final void logResponse(com.chinaway.framework.swordfish.network.http.i response) {
        LogUtils.warn("CustomHTTPRequest Response", "--------------------------------------------------");
        LogUtils.warn("CustomHTTPRequest Response", getClass().getSimpleName());
        logMap("CustomHTTPRequest Response", getDebugInfo());
        LogUtils.warn("CustomHTTPRequest Response", "---------------------");
        logMap("CustomHTTPRequest Response", response.性本善);
        LogUtils.warn("CustomHTTPRequest Response", "--------------------------------------------------");
    }

    /**
     * Does nothing for a null or empty map; each entry is logged as key：value with a full-width
     * colon.
     */
    private final void logMap(String tag, Map<String, ? extends Object> Map) {
        if (Map != null && Map.size() > 0) {
            java.util.Set<String> keySet = Map.keySet();
            for (String key : keySet) {
                LogUtils.warn(tag, key + "：" + Map.get(key));
            }
        }
    }
}
