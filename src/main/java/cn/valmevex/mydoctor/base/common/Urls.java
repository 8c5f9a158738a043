package cn.valmevex.mydoctor.base.common;

import cn.valmevex.mydoctor.config.ApiUrls;

/**
 * Host of the API the other version's screens call; it follows the app's host setting.
 */
public class Urls {

    public static String getMopHostUrl() {
        return ApiUrls.nativeUrl;
    }
}
