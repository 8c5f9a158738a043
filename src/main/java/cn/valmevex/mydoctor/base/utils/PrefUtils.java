package cn.valmevex.mydoctor.base.utils;

import android.content.Context;

import cn.valmevex.mydoctor.utils.SpUtils;

/**
 * String preferences of the other version's screens (file name, key, value), kept with SpUtils.
 */
public class PrefUtils {

    public static void saveStringPreferences(Context context, String name, String key, String value) {
        SpUtils.putString(context, name, key, value);
    }

    public static String getStringPreference(Context context, String name, String key, String defaultValue) {
        return SpUtils.getString2(context, name, key, defaultValue);
    }

    /** The image CDN host the static config names. */
    public static void setQiNiuCDN(Context context, String name, String key, String cdn) {
        SpUtils.putString(context, name, key, cdn);
    }

    public static String getQiNiuCDN(Context context, String name, String key, String defaultCdn) {
        return SpUtils.getString2(context, name, key, defaultCdn);
    }

    /** The id of the city the user chose. */
    public static void setUserCityPreference(Context context, String name, String key, String cityId) {
        SpUtils.putString(context, name, key, cityId);
    }
}
