/*
 * Process-wide singleton that decides when and where to leave the splash screen, using a
 * three-second countdown, an ad flag and a set of pending destinations. Callers mark destinations,
 * start the timer, and then either call jumpToNextPage or register a JumpListener. A listener runs
 * once, when the timer expires or setHasGoAds is called, or at once if no countdown is active.
 * After an ad, resumeJump clears the flag and retries the jump.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.activity.ChooseCityActivity;
import cn.valmevex.mydoctor.activity.GuideActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class SplashManager {

    public interface JumpListener {
        void onJump();
    }

    private static SplashManager instance = null;

    /**
     * While true, jumpToNextPage does nothing; resumeJump clears it after the ad.
     */
    private boolean hasGoAds = false;
    /**
     * Set by the first jumpToNextPage that navigates, so later calls are ignored until
     * setJumped(false).
     */
    private boolean jumped;
    private JumpListener jumpListener;
    private CountdownTextTimer countdownTimer;
    private boolean timerActive;
    private String guideVersion;
    /**
     * Destination keys, each stored at most once. jumpToNextPage picks locate, then guide, then
     * main, and removes the key it uses.
     */
    private List<String> pendingJumps = new ArrayList<>();

    private SplashManager() {
    }

    public static SplashManager getInstance() {
        // Double-checked creation: only the first caller to reach the locked block builds the
        // instance.
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    public void setHasGoAds(boolean hasGoAds) {
        this.hasGoAds = hasGoAds;

        if (this.hasGoAds) {
            stopTimer();
        }

        // 如果有等待跳转的监听,则进行跳转
        if (jumpListener != null) {
            jumpListener.onJump();
            jumpListener = null;
        }
    }

    public boolean isHasGoAds() {
        return hasGoAds;
    }

    public void setJumped(boolean jumped) {
        this.jumped = jumped;
    }

    public void setGuideVersion(String guideVersion) {
        this.guideVersion = guideVersion;
    }

    private void addPendingJump(String key) {
        if (!pendingJumps.contains(key)) {
            pendingJumps.add(key);
        }
    }

    public void clearPendingJumps() {
        if (pendingJumps != null) {
            pendingJumps.clear();
        }
    }

    public void markGoToMain() {
        addPendingJump("go_to_main");
    }

    public void markGoToLocate() {
        addPendingJump("go_to_locate");
    }

    public void markGoToGuide() {
        addPendingJump("go_to_guide");
    }

    public void jumpToNextPage(Context context) {
        LogUtils.warn("SplashUtils", " Start Jump With：hasGoAds：" + hasGoAds + "-- hasJump：" + jumped);

        if (!hasGoAds && !jumped) {
            // Marked before navigating so a second trigger, such as the timer and an ad callback
            // both firing, cannot start two screens. With go_to_main and go_to_locate pending, the
            // city screen opens and go_to_main stays for the next jump.
            jumped = true;

            if (pendingJumps.contains("go_to_locate")) {  // 若需要定位
                jumpToLocate(context);
            } else if (pendingJumps.contains("go_to_guide")) {
                jumpToGuide(context);
            } else {
                jumpToMain(context);
            }

            stopTimer();
        }
    }

    // 计时未结束时等待计时结束再跳转，否则立即跳转
    public void jumpWithListener(JumpListener listener) {
        LogUtils.warn("SplashUtils", " Start Jump With Listener");

        jumpListener = listener;
        // A later call replaces any listener still waiting. With no active countdown, whether
        // never started, expired or stopped, the listener runs now.
        if (!timerActive) {
            if (jumpListener != null) {
                jumpListener.onJump();
                jumpListener = null;
            }
            stopTimer();
        }
    }

    // 跳转到定位页面
    private void jumpToLocate(Context context) {
        Intent intent = new Intent(context, ChooseCityActivity.class);
        intent.putExtra("can_close_key", false);
        context.startActivity(intent);
        pendingJumps.remove("go_to_locate");
        LogUtils.warn("SplashUtils", " Start Jump To Locate");
        // jumped stays set; the city screen clears it when its city is chosen, so only that call
        // moves on to the next pending destination.
    }

    private void jumpToGuide(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
        // Marks the first launch as done, and records the guide version only when one was set.
        SpUtils.putConfigBoolean(context, "isFirst", false);
        if (!StringUtils2.isNullOrEmpty(guideVersion)) {
            SpUtils.setKeyVersion(context, guideVersion);   // 保存guideVersion
        }
        pendingJumps.remove("go_to_guide");
        LogUtils.warn("SplashUtils", " Start Jump To Guide");
    }

    private void jumpToMain(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
        pendingJumps.remove("go_to_main");
        LogUtils.warn("SplashUtils", " Start Jump To Main");
    }

    public void startTimer() {
        countdownTimer = new CountdownTextTimer();
        timerActive = true;
        countdownTimer.start(System.currentTimeMillis(), 3000, new CountdownTextTimer.TimerExpiredListener() {
            @Override
            public void onExpired() {
                LogUtils.warn("SplashUtils", " Splash Timer is Expired！");
                // Expiry only releases a waiting listener; it does not call jumpToNextPage itself.
                timerActive = false;
                if (jumpListener != null) {
                    jumpListener.onJump();
                    jumpListener = null;
                }
            }
        });
    }

    private void stopTimer() {
        // Clearing the flag makes later jumpWithListener calls run their listener immediately.
        timerActive = false;
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    public void resumeJump(Context context) {
        if (hasGoAds) {
            // setHasGoAds(false) also fires any waiting listener before the jump is retried. If
            // jumped is already set, the retry does nothing.
            getInstance().setHasGoAds(false);
            getInstance().jumpToNextPage(context);
        }
    }
}
