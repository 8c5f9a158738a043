package com.valmevex.yuguolibrary.text;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * 其他应用的启动
 */
public class AppUtils {

    /**
     * 打开指定的应用；没有安装时打开应用市场里它的详情页，连应用市场也没有时什么都不做。
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 应用已安装并已启动时返回 true
     */
    public static boolean launchApp(Context context, String packageName) {
        if (context == null || StringUtils2.isNullOrEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        try {
            AppMarketHelper.openMarket(context, packageName);
        } catch (ActivityNotFoundException e) {
            // No market app either: nothing to open.
        }
        return false;
    }
}
