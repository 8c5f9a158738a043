// Stand-in for the material-intro library fork (not served), under the renamed names the app calls: the builder takes every setting and shows nothing.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class MaterialIntroView extends RelativeLayout {
    public MaterialIntroView(Context context) {
        super(context);
    }

    /** Builder; each call returns the builder, and nothing is ever shown. */
    public static class a_2 {
        public a_2(Activity activity) {
        }

        public a_2 性本善(boolean value) { return this; }
        public a_2 性本善(co.mobiwise.materialintro.b.a_2 listener) { return this; }
        public a_2 性相近(boolean value) { return this; }
        public a_2 性相近(co.mobiwise.materialintro.b.a_2 listener) { return this; }
        public a_2 习相远(boolean value) { return this; }
        public a_2 人之初(boolean value) { return this; }
        public a_2 人之初(int value) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(co.mobiwise.materialintro.d.d gravity) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(co.mobiwise.materialintro.d.c type) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(int value) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(boolean value) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(float value) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String value) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(View target) { return this; }
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(co.mobiwise.materialintro.a.c listener) { return this; }
    }
}
