// Stand-in for the maker's framework (not available): network state check.
package com.chinaway.framework.swordfish.util;

import android.content.Context;

public class NetworkUtil {

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        return com.chinaway.framework.swordfish.c.d.人之初(context);
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        return com.chinaway.framework.swordfish.c.d.人之初(context);
    }
}
