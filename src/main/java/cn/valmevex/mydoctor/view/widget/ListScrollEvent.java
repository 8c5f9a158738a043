package cn.valmevex.mydoctor.view.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * What a scrolling list inside a DragTopLayout tells its screen (through EventBus): true when the
 * list shows its very top, so dragging the header down may take over, false otherwise.
 */
public final class ListScrollEvent {

    private ListScrollEvent() {
    }

    /**
     * True for a list (AbsListView) scrolled to its top or empty, and for any other view that
     * cannot scroll further up.
     */
    public static Boolean fromView(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return Boolean.TRUE;
            }
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return view != null && !view.canScrollVertically(-1);
    }
}
