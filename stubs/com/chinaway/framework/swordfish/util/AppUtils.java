// Stand-in for the maker's framework (not available): the installed app's version.
package com.chinaway.framework.swordfish.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

    /** The versionName of the app, or "" when it has none. */
    public static String getVersion(Context context) {
        return PackageInfoUtils.getVersionName(context);
    }

    /** The versionCode of the app, or 0 when unknown. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = PackageInfoUtils.packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
