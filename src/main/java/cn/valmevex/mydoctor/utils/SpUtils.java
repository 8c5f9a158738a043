/*
 * Wraps SharedPreferences with typed put and get helpers that take the preferences file name,
 * opening it with MODE_MULTI_PROCESS on each call and writing through apply. Config booleans use
 * the "yg_config" file through a static cached instance opened with MODE_PRIVATE. The key version
 * string lives in the same file but goes through the generic string helpers instead of the cache.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    /**
     * Filled on the first call to either config method; after that, the context passed in is no
     * longer used.
     */
    private static SharedPreferences configPrefs;

    public static void putString(Context context, String prefsName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // success result is returned.
        editor.apply();
    }

    public static String getString2(Context context, String prefsName, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        // Returns defaultValue when the key is absent; a value stored under the key with another
        // type makes SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultValue);
    }

    public static void putConfigBoolean(Context context, String key, boolean value) {
        // Both config methods repeat this check, so either may run first.
        if (configPrefs == null) {
            configPrefs = context.getSharedPreferences("yg_config",
                    Context.MODE_PRIVATE);
        }
        configPrefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getConfigBoolean(Context context, String key,
                                                  boolean defaultValue) {
        if (configPrefs == null) {
            configPrefs = context.getSharedPreferences("yg_config",
                    Context.MODE_PRIVATE);
        }

        return configPrefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean2(Context context, String prefsName, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean2(Context context, String prefsName, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Shares the "yg_config" file with the config booleans but writes through putString with
     * MODE_MULTI_PROCESS rather than the cached instance.
     */
    public static void setKeyVersion(Context context,String keyVersion){
        SpUtils.putString(context,  "yg_config", "key_version", keyVersion);
    }

    /**
     * Returns null when no key version has been stored.
     */
    public static String getKeyVersion(Context context){
        return getString2(context,"yg_config","key_version",null);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt2(Context context, String prefsName, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return sp.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong2(Context context, String prefsName, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return sp.getLong(key, defaultValue);
    }
}
