package cn.valmevex.mydoctor.config;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

/**
 * API 接口集
 */
public class ApiUrls {

    public static boolean isProduction = true;

    private static boolean debugEnabled = false;

    public static boolean isOnline = true;


    private static String httpScheme = "http";
    private static String primaryScheme = "https";
    /**
     * The fields below are derived from isProduction and the stored host by init(), which the
     * static block runs once and ChangeHostActivity runs again after changing either.
     */
    private static String webScheme;

    private static String devApiUrl = httpScheme + "://api.v3.dev.healthapp.example";
    private static String apiUrl = primaryScheme + "://sapi.healthapp.example";
    private static String apiBaseUrl;
    private static String envSuffix;

    public static String nativeUrl;

    /**
     * web 的域名
     */
    private static String webHost;

    public static String insHost;

    public static String thirdPartUrl;

    /*************** application ***************/
    private static String shareBase;
    public static String doctorShareUrl;
    public static String hospitalShareUrl;
    public static String insuranceShareUrl;
    public static String wktShareUrl;

    public static String invitationShareUrl;
    public static String commodityShareUrl;

    /**
     * Carries a literal ":id" segment, unlike shopShareUrl and insOrderPdfUrl, which take a %s for
     * String.format.
     */
    public static String redeemCodeUrl;
    /*************** web ***************/
    public static String shopUrl;
    public static String shopShareUrl;
    /*************** thirdpart ***************/
    public static String insOrderPdfUrl;
    public static String youzanUrl;
    public static String youzanLoginInfoUrl;
    public static String youzanTokenUrl;
    public static String youzanLogoutUrl;
    public static String ddpaiUrl;
    /** The stored host, or null: where the photo uploads go instead of the upload SDK's own hosts. */
    private static String uploadHost;

    static {
        init();
    }

    /**
     * Derives every URL from isProduction, or from the host stored under api_host_key in yg_config
     * (ChangeHostActivity) when there is one: "dev", "test" and an empty value are not hosts.
     */
    public static void init() {
        String host = storedHost();
        webScheme = isProduction ? primaryScheme : httpScheme;
        envSuffix = isProduction ? "" : ".dev";
        apiBaseUrl = host != null ? host : isProduction ? apiUrl : devApiUrl;
        nativeUrl = apiBaseUrl + "/native";
        thirdPartUrl = apiBaseUrl + "/thirdpart";
        webHost = host != null ? host : webScheme + "://web" + envSuffix + ".healthapp.example";
        insHost = host != null ? host : webScheme + "://ins" + envSuffix + ".healthapp.example";
        shareBase = webHost + "/share/";
        doctorShareUrl = shareBase + "doctor/";
        hospitalShareUrl = shareBase + "hospital/";
        insuranceShareUrl = shareBase + "insurance/";
        wktShareUrl = shareBase + "wkt/";
        invitationShareUrl = shareBase + "invitation";
        commodityShareUrl = shareBase + "commodity/";
        redeemCodeUrl = webHost + "/redeem_code/:id";
        shopUrl = webHost + "/healthapp/shop/";
        shopShareUrl = webHost + "/healthapp/shopshare/%s";
        insOrderPdfUrl = nativeUrl + "/insorder/%s/pdf";
        youzanUrl = thirdPartUrl + "/youzan/url";
        youzanLoginInfoUrl = thirdPartUrl + "/youzan/login-info";
        youzanTokenUrl = thirdPartUrl + "/youzan/token";
        youzanLogoutUrl = thirdPartUrl + "/youzan/logout";
        ddpaiUrl = thirdPartUrl + "/ddpai/url";
        uploadHost = host;
        ServerConfig.EnvConfig.init();
    }

    /**
     * An absolute address of another of the app's services (the points mall's getSign) moved to
     * the stored host when there is one: "https://app.example/a/b" becomes "<host>/a/b".
     */
    public static String onStoredHost(String url) {
        String host = storedHost();
        return host == null ? url : host + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

    /**
     * The upload SDK's configuration for the UploadManagers: its upload host is the stored host
     * when one is set ("http://127.0.0.1:8080" uploads to http://127.0.0.1:8080/).
     */
    public static Configuration uploadConfiguration() {
        Configuration.Builder builder = new Configuration.Builder();
        if (uploadHost != null) {
            builder.zone(new FixedZone(new String[]{uploadHost.substring(uploadHost.indexOf("://") + 3)}))
                    .useHttps(uploadHost.startsWith("https://"));
        }
        return builder.build();
    }

    /**
     * The stored host as a base URL ("127.0.0.1:8080" becomes "http://127.0.0.1:8080"), or null
     * when none is stored or the application context is not set yet.
     */
    public static String storedHost() {
        if (ValmevexApplication.appContext == null) {
            return null;
        }
        String host = SpUtils.getString2(ValmevexApplication.appContext, "yg_config", "api_host_key", "").trim();
        if (host.isEmpty() || host.equalsIgnoreCase("dev") || host.equalsIgnoreCase("test")) {
            return null;
        }
        host = host.replaceAll("/+$", "");
        return host.contains("://") ? host : "http://" + host;
    }

}
