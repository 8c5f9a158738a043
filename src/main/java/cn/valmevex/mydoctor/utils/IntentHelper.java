package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 推送消息的页面跳转
 */
public class IntentHelper {

    /**
     * The intent is not started here: it becomes the tap action of a notification showing the
     * title and message.
     */
    public static void launchIntent(Context context, String title, String message, Intent intent) {
        NotificationUtil.showNotification(context, title, message, intent);
    }
}
