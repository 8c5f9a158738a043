/*
 * Rotates a view between two angles about its own center and leaves it at the end angle.
 */
package cn.valmevex.mydoctor.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ViewRotator {
    public static void rotateView(View view, int start, int end, int duration) {
        RotateAnimation animation;
        animation = new RotateAnimation(start, end,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // A duration of zero or less falls back to 500 ms.
        duration = duration > 0 ? duration : 500;
        animation.setDuration(duration);// 设置动画持续时间
        // Without this the view snaps back to its start angle when the animation ends.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
