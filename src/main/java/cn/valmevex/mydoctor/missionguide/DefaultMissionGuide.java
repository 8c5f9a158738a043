/*
 * Supplies the default text, drawables and timing for a points-task guide, along with a visibility
 * flag and two click listeners that store the shown time while the guide is visible. isTimeToShow
 * adds fixed offsets, three months by default, to the last shown time and checks whether now is
 * past the result. Subclasses swap in their own message and persist the time under their own key
 * through recordShown and getLastShownTime.
 */
package cn.valmevex.mydoctor.missionguide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.integral.IntegralIntroduceActivity;

import java.util.Calendar;

public class DefaultMissionGuide implements MissionGuide {
    public Context context;
    /**
     * Starts true, and the listeners call recordShown only while it stays true.
     */
    public boolean visible = true;
    /**
     * Opens the points introduction screen. No interface getter returns it, so callers use this
     * public field.
     */
    public View.OnClickListener introClickListener;
    public View.OnClickListener noticeClickListener;

    public DefaultMissionGuide(Activity activity) {
        this.context = activity;
        // activity is stored before this check, so a null argument fails here rather than at the
        // first resource lookup.
        if (context == null) {
            throw new RuntimeException("Context cannot be null！Please set context！");
        }
        introClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralIntroduceActivity.start(activity, null, 0);
                // Records only while visible, so clicks after setVisible(false) leave the stored
                // time unchanged.
                if (isVisible()) {
                    recordShown();
                }
            }
        };
        noticeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisible()) {
                    recordShown();
                }
            }
        };
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.d_mission_guide_default_title);
    }

    @Override
    public String getMessage() {
        return context.getResources().getString(R.string.d_mission_guide_default_message);
    }

    @Override
    public String getNegativeButtonText() {
        return context.getResources().getString(R.string.d_mission_guide_default_negative_button_text);
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.common_bg_corner_5_fill_tint;
    }

    @Override
    public int getArrowResId() {
        return R.drawable.d_mission_guide_default_arrow;
    }

    @Override
    public int getNoticeSelectorResId() {
        return R.drawable.d_mission_guide_default_notice_selector;
    }

    @Override
    public String getNoticeText() {
        return context.getResources().getString(R.string.d_mission_guide_default_notice_text);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // Offsets added to the last shown time to get the time after which the guide shows
    public int getYearOffset() {
        return 0;
    }

    public int getMonthOffset() {
        return 3;
    }

    public int getDayOffset() {
        return 0;
    }

    public int getHourOffset() {
        return 0;
    }

    public int getMinuteOffset() {
        return 0;
    }

    /**
     * Does nothing here; subclasses override it to store the current time, which their
     * getLastShownTime reads back.
     */
    public void recordShown() {
    }


    /**
     * Returning the current time puts the threshold three months ahead of now, so the base
     * isTimeToShow returns false unless a subclass overrides this.
     */
    public long getLastShownTime() {
        return System.currentTimeMillis();
    }

    @Override
    public boolean isTimeToShow() {
        long lastShownTime = getLastShownTime();
        // Zero or below means no time was stored, which is what the subclasses' default of 0
        // gives, so the guide shows at once.
        if (lastShownTime <= 0) {
            return true;
        }
        long now = Calendar.getInstance().getTimeInMillis();
        Calendar lastShownCalendar = Calendar.getInstance();
        lastShownCalendar.setTimeInMillis(lastShownTime);
        int lastYear = lastShownCalendar.get(Calendar.YEAR);
        int lastMonth = lastShownCalendar.get(Calendar.MONTH);
        int lastDay = lastShownCalendar.get(Calendar.DAY_OF_MONTH);
        int lastHour = lastShownCalendar.get(Calendar.HOUR_OF_DAY);
        int lastMinute = lastShownCalendar.get(Calendar.MINUTE);
        int yearOffset = getYearOffset();
        int monthOffset = getMonthOffset();
        int dayOffset = getDayOffset();
        int hourOffset = getHourOffset();
        int minuteOffset = getMinuteOffset();

        // The calendar starts at the current instant, so the seconds and milliseconds left unset
        // below come from now.
        Calendar nextShownCalendar = Calendar.getInstance();
        nextShownCalendar.set(Calendar.YEAR, lastYear + yearOffset);
        // A lenient Calendar rolls overflow forward: month index 10 plus offset 3 gives 13, which
        // becomes month index 1 of the next year.
        nextShownCalendar.set(Calendar.MONTH, lastMonth + monthOffset);
        nextShownCalendar.set(Calendar.DAY_OF_MONTH, lastDay + dayOffset);
        nextShownCalendar.set(Calendar.HOUR_OF_DAY, lastHour + hourOffset);
        nextShownCalendar.set(Calendar.MINUTE, lastMinute + minuteOffset);
        long nextShownTime = nextShownCalendar.getTimeInMillis();
        return now > nextShownTime;
    }

    @Override
    public View.OnClickListener getNoticeClickListener() {
        return noticeClickListener;
    }
}
