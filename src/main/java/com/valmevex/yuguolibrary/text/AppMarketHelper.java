package com.valmevex.yuguolibrary.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 应用市场
 */
public class AppMarketHelper {

    /**
     * 打开应用市场里指定应用的详情页（评分、下载）。
     * 没有能打开 market:// 链接的应用时抛出 ActivityNotFoundException，由调用方提示用户。
     *
     * @param context     上下文
     * @param packageName 应用包名
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Without an Activity there is no task to start the market in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
