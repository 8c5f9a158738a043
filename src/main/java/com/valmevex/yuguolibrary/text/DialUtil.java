/*
 * Opens the phone dialer with a number filled in, without placing the call. dialNumber builds a
 * tel: URI and hands it to dial.
 */
package com.valmevex.yuguolibrary.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * function:调用展示拨打电话
 */
public class DialUtil {

    /**
     * 直接跳转到拨打电话界面
     *
     * @param context
     * @param phoneNumber
     */
    public static void dialNumber(Context context, String phoneNumber) {

        // A null or empty number does nothing; otherwise "123" becomes tel:123.
        if (!StringUtils2.isNullOrEmpty(phoneNumber)) {
            dial(context, Uri.parse(new StringBuilder("tel:").append(phoneNumber).toString()));
        }
    }

    /**
     * 跳转到 拨号界面
     *
     * @param context
     * @param uri
     */
    public static void dial(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }
}
