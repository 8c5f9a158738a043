// Stand-in for the maker's framework (not available): network state check.
package com.chinaway.framework.swordfish.net;

import android.content.Context;

public class NetworkUtils {

    /** True when the device has a connected network. */
    public static boolean isConnected(Context context) {
        return com.chinaway.framework.swordfish.c.d.人之初(context);
    }
}
