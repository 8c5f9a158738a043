// Stand-in for the maker's framework (not available): the app's distribution channel.
package com.chinaway.framework.swordfish.util;

import android.content.Context;

public class ChannelUtil {

    public static String getChannel(Context context) {
        return com.chinaway.framework.swordfish.c.e.人之初(context);
    }
}
