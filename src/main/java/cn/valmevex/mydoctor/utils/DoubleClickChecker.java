package cn.valmevex.mydoctor.utils;

import android.view.View;

/**
 * 防快速点击处理类
 */
public class DoubleClickChecker {

    /**
     * 最小可点击时间间隔，小于这个时间间隔属于快速点击
     */
    private static final int minClickDelayTime = 1000;
    private static long lastClickTime = 0;
    private static View lastView;

    /**
     * True when the same view id is clicked again within 1000 ms. A different id returns false
     * and records its click time in lastClickTime.
     */
    public static boolean isRapidClick(View view) {
        if (view == null) {
            return false;
        }

        if (DoubleClickChecker.lastView != null) {
            // Views are compared by id, so two views sharing an id count as one.
            if (DoubleClickChecker.lastView.getId() != view.getId()) {
                // 不同的view不予处理
                DoubleClickChecker.lastView = view;
                lastClickTime = System.currentTimeMillis();
                return false;
            }
        }

        DoubleClickChecker.lastView = view;
        long curClickTime = System.currentTimeMillis();
        // The very first click only records its time.
        if (lastClickTime <= 0) {
            lastClickTime = curClickTime;
            return false;
        }
        long clickDelayTime = curClickTime - lastClickTime;
        lastClickTime = curClickTime;

        return clickDelayTime < minClickDelayTime;
    }
}
