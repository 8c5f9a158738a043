/*
 * Converts between dp, sp and pixels and reports screen size from DisplayMetrics cached by init.
 * Every method except dipToPx reads that cache, so init must run first.
 */
package com.valmevex.yuguolibrary.text;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 适配器
 */
public class ScreenUtil {
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int getWidthPixels() {
        return metrics.widthPixels;
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds the result, e.g. 50dp at density 2.75 gives 137.5 +
        // 0.5 = 138px.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static int getHeightPixels() {
        return metrics.heightPixels;
    }

    public static float sp2px(float sp) {
        return metrics.scaledDensity * sp + 0.5f;
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }
}
