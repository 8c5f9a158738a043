// Stand-in for the Mob SMS SDK resource helper (not served): looks resources up by name.
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {
    public static int getStringRes(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
