// Stand-in for the Mob tools resource helper (not served): casts and looks resources up by name.
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {
    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object obj) {
        return (T) obj;
    }

    public static int getBitmapRes(Context context, String name) {
        return getRes(context, "drawable", name);
    }

    public static int getStringRes(Context context, String name) {
        return getRes(context, "string", name);
    }

    static int getRes(Context context, String type, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
