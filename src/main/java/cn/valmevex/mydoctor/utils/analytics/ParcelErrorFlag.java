/*
 * Stores a parcel-error flag as a config boolean under "get_parcel_error": setParcelError writes
 * true and isParcelError reads it, defaulting to false.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;

import cn.valmevex.mydoctor.utils.SpUtils;

/**
 * 获取包裹出错标志
 */
public class ParcelErrorFlag {

    public static void setParcelError(Context context) {
        SpUtils.putConfigBoolean(context, "get_parcel_error", true);
    }

    public static boolean isParcelError(Context context) {
        return SpUtils.getConfigBoolean(context, "get_parcel_error", false);
    }
}
