// Stand-in for the maker's framework (not available): a short description of the device.
package com.chinaway.framework.swordfish.utils;

import android.content.Context;
import android.os.Build;

public class SystemInfo {

    /** Maker, model and Android release, e.g. "Google Pixel (Android 14)". */
    public static String getDeviceDescription(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
