package cn.valmevex.mydoctor.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 带倒数文字的button控制类
 */
public class CountdownButtonHelper {
    /**
     * [简要描述]:带倒数文字的button控制方法
     *
     * @param textView           将显示倒计时效果的TextView
     * @param finishTextColor    倒计时结束后显示的文字颜色
     * @param disabledTextColor  倒计时还未结束后的文字颜色
     * @param finishBgRes        倒计时结束后的显示背景的资源文件id
     * @param disabledBgRes      倒计时未结束时显示背景的资源文件id
     * @param finishText         倒计时结束后显示的文字
     * @param formatStr          倒计未结束时显示的文字format
     * @param totalCountdownTime 倒计时时长（秒）
     */
    public static void startCountdown(TextView textView,  final int finishTextColor, final int disabledTextColor, final int finishBgRes, final int disabledBgRes,
                                      final String finishText, final String formatStr, final int totalCountdownTime) {
        final TextView countTv = textView;

        // Disabled first so the button cannot be pressed again until onFinish.
        countTv.setEnabled(false);
        countTv.setBackgroundResource(disabledBgRes);
        countTv.setTextColor(disabledTextColor);
        // The int product limits totalCountdownTime to about 2,147,483 seconds. No timer handle is
        // kept, so the countdown always runs to the end.
        new CountDownTimer(totalCountdownTime * 1000, 1000) { // 表示totalCountdownTime秒的倒计时，每隔1秒执行onTick方法
            public void onTick(long millisUntilFinished) { // 此方法在每隔1秒后执行
                // formatStr receives a long, and integer division truncates, so 59,980 ms left
                // shows 59.
                countTv.setText(String.format(formatStr, millisUntilFinished / 1000));
            }

            public void onFinish() { // 此方法在倒计时完成后执行
                countTv.setEnabled(true);
                countTv.setText(finishText);
                countTv.setBackgroundResource(finishBgRes); // 修改button的background
                countTv.setTextColor(finishTextColor); // 修改字体颜色
            }
        }.start();
    }
}
