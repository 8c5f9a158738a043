/*
 * Shows a MaterialIntroView highlight with a text on a given view, after converting a dimension
 * resource to pixels. The three entry points build the same chain of builder settings, and a null
 * view shows nothing. They differ only in which dimension they pass (a width or a vertical offset)
 * and in the call that passes the listener at the end of the chain.
 */
package cn.valmevex.mydoctor.activity.intro;

import android.app.Activity;
import android.view.View;

import cn.valmevex.mydoctor.R;

import co.mobiwise.materialintro.a.c;
import co.mobiwise.materialintro.b.a_2;
import co.mobiwise.materialintro.d.d;
import co.mobiwise.materialintro.view.MaterialIntroView;

public class IntroHelper {

    /**
     * 显示intro, 宽度默认取 R.dimen.normal_width_20
     */
    public static void showIntro(Activity activity, View view, String text, c scheduler, a_2 listener) {
        // Delegates to the overload below with R.dimen.normal_width_20 as the width resource id.
        showIntro(activity, view, text, R.dimen.normal_width_20, scheduler, listener);
    }

    /**
     * 显示intro, width 为尺寸资源 id
     */
    public static void showIntro(Activity activity, View view, String text, int width, c scheduler, a_2 listener) {
        // With a null view nothing is built and the listener is never handed over.
        if (view != null) {
            // getDimension returns the width resource in pixels as a float, and the cast through
            // int drops the fraction before the value goes back to the builder as a float, so 20.6
            // becomes 20.0.
            new MaterialIntroView.a_2(activity)
                    .性本善(false)
                    .性相近(false)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(d.CENTER)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(co.mobiwise.materialintro.d.c.ALL)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(100)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(true)
                    .习相远(false)
                    .人之初(true)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(text)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(view)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(scheduler)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$((float) (int) activity.getResources().getDimension(width))
                    .性相近(listener);
        }
    }

    /**
     * 显示intro, yOffset 为尺寸资源 id
     */
    public static void showIntroWithOffset(Activity activity, View view, String text, int yOffset, c scheduler,
                                           a_2 listener) {
        // With a null view nothing is built and the listener is never handed over.
        if (view != null) {
            // yOffset is a dimension resource id, converted with getDimension and truncated to
            // whole pixels, so 12.75 becomes 12.
            new MaterialIntroView.a_2(activity)
                    .性本善(false)
                    .性相近(false)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(d.CENTER)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(co.mobiwise.materialintro.d.c.ALL)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(100)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(true)
                    .习相远(false)
                    .人之初(true)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(text)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(view)
                    .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(scheduler)
                    .人之初((int) activity.getResources().getDimension(yOffset))
                    .性本善(listener);
        }
    }
}
