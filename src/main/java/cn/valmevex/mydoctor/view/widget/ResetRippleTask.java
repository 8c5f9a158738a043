package cn.valmevex.mydoctor.view.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Run by RevealLayout once the ripple has shown: it ends the press on the touched child and
 * clicks it, standing in for the UP event the layout kept back.
 */
class ResetRippleTask implements Runnable {

    MotionEvent event;
    private final RevealLayout layout;

    ResetRippleTask(RevealLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        View target = layout.targetView;
        if (target != null && event != null) {
            target.setPressed(false);
            target.performClick();
        }
        event = null;
    }
}
