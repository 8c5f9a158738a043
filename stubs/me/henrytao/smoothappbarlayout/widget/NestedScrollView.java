// Stand-in for the smooth-app-bar-layout library scroll view (not served): the support NestedScrollView.
package me.henrytao.smoothappbarlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class NestedScrollView extends android.support.v4.widget.NestedScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
