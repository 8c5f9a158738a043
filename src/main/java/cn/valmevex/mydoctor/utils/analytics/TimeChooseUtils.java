/*
 * Turns a choice number into the matching text from the time_choose string array.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;

import cn.valmevex.mydoctor.R;

/**
 * 根据序号获取时间选项文本的工具类
 */
public class TimeChooseUtils {

    /**
     * Values 1 to 3 select entries 0 to 2; for example, value 2 returns timeChoose[1]. Any other
     * value returns an empty string. An array with too few entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTimeChoose(Context context, int value) {
        String time = "";
        String[] timeChoose = context.getResources().getStringArray(R.array.time_choose);
        switch (value) {
            case 1:
                time = timeChoose[0];
                break;
            case 2:
                time = timeChoose[1];
                break;
            case 3:
                time = timeChoose[2];
                break;
        }
        return time;
    }
}
