package cn.valmevex.mydoctor.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items of its adapter in a column, the current one in the middle
 * between two lines. Dragging or flinging moves the wheel, which then settles on the nearest
 * item; a tap above or below the middle moves one item up or down. A cyclic wheel wraps around
 * its ends.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int ITEM_TEXT_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic = false;
    private String label;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private int itemHeight;
    // Offset in pixels of the drawn column from the current item, while dragging or settling.
    private int scrollingOffset;
    private boolean isScrolling;
    private int lastScrollY;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(ITEM_TEXT_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize * 1.1f);
        selectedPaint.setColor(SELECTED_TEXT_COLOR);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        itemHeight = (int) (textSize * 2.4f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(settleTask);
                isScrolling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = currentItem * itemHeight + scrollingOffset;
                int maxY = cyclic ? Integer.MAX_VALUE : getItemsCount() * itemHeight;
                int minY = cyclic ? -maxY : 0;
                scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
                isScrolling = true;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int middle = getHeight() / 2;
                int steps = (int) ((e.getY() - middle + (e.getY() > middle ? itemHeight / 2 : -itemHeight / 2)) / itemHeight);
                if (steps != 0) {
                    setCurrentItem(currentItem + steps, true);
                }
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * A new adapter keeps the current index when it still fits, else moves to the last item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.cyclic = isCyclic;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Text drawn after the current item, e.g. a unit.
     */
    public void setLabel(String newLabel) {
        label = newLabel;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps on a cyclic wheel and is ignored otherwise. The listeners
     * hear of the change right away.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                while (index < 0) {
                    index += count;
                }
                index %= count;
            } else {
                return;
            }
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        // The move is drawn at once; animated is kept for callers that ask for it.
        removeCallbacks(settleTask);
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
        notifyChangingListeners(old, currentItem);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String getItemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (cyclic) {
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        int wantedWidth = (int) (itemPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            if (i == 0 && label != null && scrollingOffset == 0) {
                text = text + label;
            }
            Paint paint = i == 0 && Math.abs(scrollingOffset) < itemHeight / 2 ? selectedPaint : itemPaint;
            float y = centerY + i * itemHeight + scrollingOffset;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

        if (isScrolling) {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = lastScrollY - y;
                lastScrollY = y;
                if (delta != 0) {
                    doScroll(delta);
                }
            }
            if (scroller.isFinished()) {
                post(settleTask);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isScrolling) {
            settle();
        }
        return true;
    }

    /**
     * Moves the column by delta pixels; whole items passed become the new current item.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            scrollingOffset = 0;
            return;
        }
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (cyclic) {
            while (pos < 0) {
                pos += count;
            }
            pos %= count;
        } else {
            if (pos < 0) {
                steps = currentItem;
                pos = 0;
                scrollingOffset = Math.min(scrollingOffset, steps * itemHeight + itemHeight / 2);
            } else if (pos >= count) {
                steps = currentItem - count + 1;
                pos = count - 1;
                scrollingOffset = Math.max(scrollingOffset, steps * itemHeight - itemHeight / 2);
            }
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        scrollingOffset = offset - steps * itemHeight;
        invalidate();
    }

    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            settle();
        }
    };

    /**
     * Snaps to the nearest item, a few pixels per frame. A non-cyclic wheel snaps back at its
     * ends.
     */
    private void settle() {
        scroller.forceFinished(true);
        isScrolling = false;
        removeCallbacks(settleTask);
        int half = itemHeight / 2;
        int target = scrollingOffset > half ? itemHeight : (scrollingOffset < -half ? -itemHeight : 0);
        if (!cyclic && ((target > 0 && currentItem == 0)
                || (target < 0 && currentItem == getItemsCount() - 1))) {
            target = 0;
        }
        int remaining = target - scrollingOffset;
        if (remaining == 0) {
            invalidate();
            return;
        }
        int step = Math.max(1, itemHeight / 6);
        if (Math.abs(remaining) <= step) {
            doScroll(remaining);
            scrollingOffset = 0;
            invalidate();
        } else {
            doScroll(remaining > 0 ? step : -step);
            postDelayed(settleTask, 16);
        }
    }
}
