package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll change to a listener.
 */
public class YGHorizontalScrollView extends HorizontalScrollView {

    private OnHorizontalScrollChangeListener listener;

    public YGHorizontalScrollView(Context context) {
        super(context);
    }

    public YGHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YGHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnHorizontalScrollChangeListener(OnHorizontalScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onHorizontalScroll(l, t, oldl, oldt);
        }
    }

    public interface OnHorizontalScrollChangeListener {
        void onHorizontalScroll(int left, int right, int oldLeft, int oldRight);
    }
}
