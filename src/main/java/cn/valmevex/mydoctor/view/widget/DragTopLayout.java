package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A header (first child) over a content view (second child). Dragging the content up slides it
 * over the header until the header is hidden; dragging it down shows the header again. On release
 * the content settles fully open or fully closed. While drag is disabled (setDragEnabled(false),
 * e.g. because the content's list is not at its top) touches go to the content unchanged.
 */
public class DragTopLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private View topView;
    private View contentView;
    private int topViewHeight;
    private int contentTop = -1;
    private boolean dragEnabled = true;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** True while the header is fully shown. */
    public boolean isOpened() {
        return contentTop >= topViewHeight;
    }

    public void openTopView(boolean animated) {
        moveContentTo(topViewHeight, animated);
    }

    public void closeTopView(boolean animated) {
        moveContentTo(0, animated);
    }

    private void moveContentTo(int top, boolean animated) {
        if (contentView == null) {
            contentTop = top;
            return;
        }
        if (animated && dragHelper.smoothSlideViewTo(contentView, contentView.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            contentTop = top;
            requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) {
            throw new IllegalStateException("DragTopLayout needs a header and a content view");
        }
        topView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (topView == null && getChildCount() >= 2) {
            topView = getChildAt(0);
            contentView = getChildAt(1);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (topView == null || contentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        topViewHeight = topView.getMeasuredHeight();
        if (contentTop < 0 || contentTop > topViewHeight) {
            contentTop = topViewHeight;
        }
        int width = right - left;
        topView.layout(0, 0, width, topViewHeight);
        // The content keeps the full height, so with the header hidden it fills the layout.
        contentView.layout(0, contentTop, width, contentTop + (bottom - top));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragEnabled) {
            dragHelper.cancel();
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && dragEnabled;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, topViewHeight));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return topViewHeight;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentTop = top;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int target;
            if (yvel > 0 || (yvel == 0 && contentTop > topViewHeight / 2)) {
                target = topViewHeight;
            } else {
                target = 0;
            }
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), target)) {
                ViewCompat.postInvalidateOnAnimation(DragTopLayout.this);
            }
        }
    }
}
