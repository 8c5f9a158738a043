package cn.valmevex.mydoctor.base.utils;

import android.content.Context;

/**
 * Short toasts of the other version's screens, shown through the library's toast.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        com.valmevex.yuguolibrary.text.ToastUtils.showText(context, text);
    }

    public static void show(Context context, int resId) {
        com.valmevex.yuguolibrary.text.ToastUtils.showTextResource(context, resId);
    }
}
