// Stand-in for the maker's framework (not available): defaults derived from the app context.
package com.chinaway.framework.swordfish.common;

import android.content.Context;

public class ContextUtils {

    /** The default push tag of the app: its distribution channel ("" when none is set). */
    public static String getDefaultTag(Context context) {
        return com.chinaway.framework.swordfish.c.e.人之初(context);
    }
}
