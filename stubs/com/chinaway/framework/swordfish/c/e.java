// Stand-in for the maker's framework (not available): the distribution channel of the app, read
// from the application's manifest meta-data.
package com.chinaway.framework.swordfish.c;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class e {

    /** Meta-data key of the channel name. */
    static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /** The channel the app was built for, or "" when the manifest names none. */
    public static String 人之初(Context context) {
        return metaData(context, CHANNEL_KEY);
    }

    /** A string meta-data value of the application, or "" when absent. */
    public static String metaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }
}
