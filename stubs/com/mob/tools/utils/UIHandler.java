// Stand-in for the Mob tools UI-thread helper (not served): delivers the message to the callback on the main looper.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Message;

public class UIHandler {
    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return cn.sharesdk.framework.utils.UIHandler.sendMessage(msg, callback);
    }

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return cn.sharesdk.framework.utils.UIHandler.sendEmptyMessage(what, callback);
    }
}
