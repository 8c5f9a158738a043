// Stand-in for the maker's framework (not available): one-argument logging, tagged with the
// calling class's simple name.
package com.chinaway.framework.swordfish.util;

import android.util.Log;

public class LogUtils {

    public static void e(String message) {
        Log.e(callerTag(), String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(callerTag(), String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(callerTag(), String.valueOf(message));
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "LogUtils";
        }
        String name = stack[2].getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
