package cn.valmevex.mydoctor.config;

public class ServerConfig {
    public static class EnvConfig {

        public static boolean isProduction = true;
        public static boolean isDebug = false;

        private static String httpScheme = "http";
        private static String httpsScheme = "https";


        private static String testBaseUrl =  httpScheme + "://api.test.healthapp.example";
        private static String prodBaseUrl = httpsScheme + "://api.healthapp.example";

        /**
         * baseUrl is fixed once when the class initializes, so changing isProduction afterwards
         * changes neither baseUrl nor callUrl; a stored host does (init()).
         */
        private static String baseUrl = isProduction ? prodBaseUrl : testBaseUrl;


        public static String callUrl = baseUrl + "/call";

        static {
            init();
        }

        /**
         * A host stored by ChangeHostActivity replaces baseUrl; ApiUrls.init() runs this again.
         */
        public static void init() {
            String host = ApiUrls.storedHost();
            callUrl = (host != null ? host : baseUrl) + "/call";
        }

    }

    public static class SearchConfig {

        public static String searchPath = "/app.searching";
    }



}
