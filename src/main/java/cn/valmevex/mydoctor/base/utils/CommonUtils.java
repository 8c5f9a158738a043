package cn.valmevex.mydoctor.base.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates (as the old API writes them, "yyyy-MM-dd" with an optional time after it), sizes and the
 * star row of the other version's screens.
 */
public class CommonUtils {

    private static final String DAY = "yyyy-MM-dd";

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The day the text starts with; null when it does not start with one. */
    public static Date strToDate(String text) {
        return text == null ? null : new SimpleDateFormat(DAY).parse(text, new ParsePosition(0));
    }

    /** The date in the pattern; "" for no date. */
    public static String getFormatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String getNowStringDate() {
        return new SimpleDateFormat(DAY).format(new Date());
    }

    /** Whole days from the first day to the second; negative when the second is earlier. */
    public static int daysBetween(String from, String to) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY);
        long millis = format.parse(to).getTime() - format.parse(from).getTime();
        return (int) Math.round(millis / (24 * 60 * 60 * 1000.0));
    }

    /** Fills the layout with five 9dp dots, the first `star` of them filled. */
    public static void initStar(int star, LinearLayout layout, Context context) {
        layout.removeAllViews();
        int size = dip2px(context, 9);
        for (int i = 0; i < 5; i++) {
            View dot = new View(context);
            dot.setBackgroundResource(i < star ? R.drawable.room_select : R.drawable.room_unselect);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(5, 0, 5, 0);
            layout.addView(dot, params);
        }
    }
}
