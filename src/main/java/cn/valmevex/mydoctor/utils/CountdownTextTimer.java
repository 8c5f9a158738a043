/*
 * Counts down to an end time and writes the remaining hours, minutes and seconds into a TextView
 * about once a second. Each start overload stores its settings, clears any pending tick, creates a
 * fresh handler and calls tick right away. tick works out the remaining time, then either queues
 * the next tick through the handler or, once any grace period is used up, fires the expiry
 * listener and stops.
 */
package cn.valmevex.mydoctor.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 倒计时定时器，每秒刷新一次TextView的文字
 */
public class CountdownTextTimer {
    /**
     * Target time that tick compares against the current clock; each start overload sets it, and
     * tick will fail if it is called before any start.
     */
    private Date endDate;

    private String format;
    private TextView textView;
    /**
     * Created on construction, so the timer must be built on a thread with a Looper. start
     * clears the old handler's queue before replacing the handler.
     */
    private Handler handler = new TimerHandler(this);
    private TimerExpiredListener listener;//定时器倒计时结束监听器
    /**
     * Grace period after endDate during which the countdown keeps running; it stays 0 unless an
     * overload that takes a duration sets it, so without one the timer stops as soon as endDate
     * passes.
     */
    private long durationMillis;

    /**
     * 定时器计时结束监听器
     */
    public interface TimerExpiredListener {
        void onExpired();
    }

    /**
     * 文本显示格式依次接收秒、分、时三个参数
     *
     * @param format   文本显示格式
     * @param textView 显示倒计时的TextView
     */
    public void start(String format, TextView textView, Date endDate) {
        this.format = format;
        this.textView = textView;
        this.endDate = endDate;
        // Pending messages on the old handler are removed before it is replaced, so an earlier
        // countdown cannot keep ticking alongside the new one.
        stop();
        handler = new TimerHandler(this);
        tick();
    }

    /**
     * 文本显示格式依次接收秒、分、时三个参数
     *
     * @param format   文本显示格式
     * @param textView 显示倒计时的TextView
     */
    public void start(String format, TextView textView, Date endDate, long duration, TimerExpiredListener listener) {
        this.format = format;
        this.textView = textView;
        this.endDate = endDate;
        durationMillis = duration;
        stop();
        handler = new TimerHandler(this);
        this.listener = listener;
        tick();
    }

    /**
     * 文本显示格式依次接收秒、分、时三个参数
     *
     * @param format   文本显示格式
     * @param textView 显示倒计时的TextView
     */
    public void start(String format, TextView textView, long end, long duration, TimerExpiredListener listener) {
        this.start(format, textView, new Date(end), duration, listener);
    }

    /**
     * 定时器初始化值
     *
     * @param end      结束时间
     * @param duration 定时器超出结束时间的倒计时(此值过后就算定时器到点了)
     */
    public void start(long end, long duration, TimerExpiredListener listener) {
        // format, textView and an earlier listener are not changed here, so text updates use
        // whatever a previous start set; if no TextView was ever given, nothing is displayed.
        endDate = new Date(end);
        stop();
        handler = new TimerHandler(this);
        durationMillis = duration;
        this.listener = listener;
        tick();
    }

    /**
     * Holds the timer only weakly, so a queued message does not keep the timer alive; if the timer
     * has been collected, the message is ignored.
     */
    private static class TimerHandler extends Handler {
        WeakReference<CountdownTextTimer> timerRef;

        public TimerHandler(CountdownTextTimer timer) {
            timerRef = new WeakReference<>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CountdownTextTimer timer = null;
            if (timerRef != null) {
                timer = timerRef.get();
            }
            if (timer != null) {
                if (msg.what == 1) {
                    timer.tick();
                }
            }
        }
    }

    /**
     * 一秒后再次刷新时间
     */
    private void scheduleTick() {
        // Uses message code 1, the only code handleMessage acts on and the only one stop removes.
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessageDelayed(message, 1000);
    }

    public void tick() {
        long millis = 0;
        Date nowDate = new Date();
        boolean isCancal = false;
        if (endDate.compareTo(nowDate) <= 0) {
            long diffMills = nowDate.getTime() - endDate.getTime();
            // Grace-period case, for example ending 2,000 ms ago with a 10,000 ms duration leaves
            // 8,000 ms to display and schedules another tick.
            if (diffMills < durationMillis) {//过了结束时间但又没超过缓冲时间
                millis = durationMillis - diffMills;
                scheduleTick();
            } else {
                // The text is left unchanged only when a listener exists; without one the display
                // is set to zero below and the timer just stops.
                if (listener != null) {
                    isCancal = true;
                    LogUtils.warn("TimeBrushUtils", " Timer is Expired！");
                    listener.onExpired();//抛出监听
                }
                stop();
            }
        } else {//还没到结束时间
            // The millis > 0 check never fails in this branch, since endDate is strictly after
            // now; the guard is simply redundant.
            millis = endDate.getTime() - nowDate.getTime();
            if (millis > 0) {
                scheduleTick();
            }
        }

        // Format arguments go in the order seconds, minutes, hours, for example 3,725,000 ms gives
        // 5, 2 and 1; hours are not wrapped, so 25 hours shows as 25.
        if (!isCancal && textView != null) {
            textView.setText(String.format(format,
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toHours(millis)));
        }
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        // Only message code 1 is removed; the handler object is kept, so a later tick can still
        // schedule again.
        if (handler != null) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
        }
    }
}
