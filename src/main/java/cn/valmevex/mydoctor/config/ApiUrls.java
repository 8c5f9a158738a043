package cn.valmevex.mydoctor.config;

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
     * Static initializers run once, top to bottom, so isProduction must stay declared above every
     * field derived from it. Flipping it at runtime changes no URL here.
     */
    private static String webScheme = isProduction ? primaryScheme : httpScheme;

    private static String devApiUrl = httpScheme + "://api.v3.dev.healthapp.example";
    private static String apiUrl = primaryScheme + "://sapi.healthapp.example";
    private static String apiBaseUrl = isProduction ? apiUrl : devApiUrl;
    private static String envSuffix = isProduction ? "" : ".dev";

    public static String nativeUrl = apiBaseUrl + "/native";

    /**
     * web 的域名
     */
    private static String webHost = webScheme + "://web" + envSuffix + ".healthapp.example";

    public static String insHost = webScheme + "://ins" + envSuffix + ".healthapp.example";

    public static String thirdPartUrl = apiBaseUrl + "/thirdpart";

    /*************** application ***************/
    private static final String shareBase = webHost + "/share/";
    public static final String doctorShareUrl = shareBase + "doctor/";
    public static final String hospitalShareUrl = shareBase + "hospital/";
    public static final String insuranceShareUrl = shareBase + "insurance/";
    public static final String wktShareUrl = shareBase + "wkt/";

    public static final String invitationShareUrl = shareBase + "invitation";
    public static final String commodityShareUrl = shareBase + "commodity/";

    /**
     * Carries a literal ":id" segment, unlike shopShareUrl and insOrderPdfUrl, which take a %s for
     * String.format.
     */
    public static final String redeemCodeUrl = webHost + "/redeem_code/:id";
    /*************** web ***************/
    public static final String shopUrl = webHost + "/healthapp/shop/";
    public static final String shopShareUrl = webHost + "/healthapp/shopshare/%s";
    /*************** thirdpart ***************/
    public static final String insOrderPdfUrl = nativeUrl + "/insorder/%s/pdf";
    public static final String youzanUrl = thirdPartUrl + "/youzan/url";
    public static final String youzanLoginInfoUrl = thirdPartUrl + "/youzan/login-info";
    public static final String youzanTokenUrl = thirdPartUrl + "/youzan/token";
    public static final String youzanLogoutUrl = thirdPartUrl + "/youzan/logout";
    public static final String ddpaiUrl = thirdPartUrl + "/ddpai/url";

    static {
        init();
    }

    public static void init() {
    }

}
