// Stand-in for the maker's framework (not available): the app's sub-channel, read from the
// application's manifest meta-data.
package com.chinaway.framework.swordfish.util;

import android.content.Context;

public class ChannelUtils {

    /** The sub-channel under "SUB_CHANNEL" in the manifest meta-data, or "" when none. */
    public static String getSubChannel(Context context) {
        return com.chinaway.framework.swordfish.c.e.metaData(context, "SUB_CHANNEL");
    }
}
