/*
 * Makes a TextView collapsible to a fixed number of lines and animates its height between the
 * collapsed and full size. On the first pre-draw pass it reads the real line count, applies the
 * collapsed line count and reports the starting state to the listener. toggle() reads the current
 * state from the arrow image's Boolean tag, measures both heights, and animates the layout params
 * height over 300 ms. It disables the toggle view until the animation ends, then swaps the arrow
 * icon. Both height measurements add the TextView's LinearLayout top margin, so the TextView must
 * sit in a LinearLayout.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class ExpandableTextHelper {

    private Context context;

    private View toggleView;

    private TextView textView;

    /**
     * Its tag holds the expanded state as a Boolean (false means collapsed) and is the state that
     * toggle() relies on.
     */
    private ImageView arrowImage;

    private String text;

    /**
     * Lowered to the real line count during initialization when the text is shorter than
     * requested.
     */
    private int collapsedLines;

    private int arrowUpRes = R.drawable.doctor_detail_arrow_up;

    private int arrowDownRes = R.drawable.doctor_detail_arrow_down;

    /**
     * Only consulted during the first pre-draw pass, to decide whether to pin the view's height to
     * the collapsed height.
     */
    private boolean autoAdjust = true;

    private boolean autoScroll = true;

    /**
     * onPreDraw runs on every frame, so this flag limits the setup to the first pass, once a line
     * count is available.
     */
    private boolean initialized = false;

    /**
     * Written only during initialization and passed to the listener; toggle() tracks state through
     * the arrow's tag instead.
     */
    private boolean expanded;

    private ExpandListener listener;

    /**
     * In sp, and used only by the measuring view, so it must match the real TextView's size or the
     * collapsed height will be wrong.
     */
    private int textSize = 16;

    private int lineSpacingExtra = 9;

    private int lineSpacingMultiplier = 1;

    /**
     * Looked up lazily on the first expanding animation frame and then cached.
     */
    private ScrollView scrollView;

    private int fullLineCount;

    public interface ExpandListener {
        void onExpandChanged(boolean expand);
    }

    public ExpandableTextHelper(Context context, View toggleView,
                                TextView textView, ImageView arrowImage, String text,
                                int collapsedLines, ExpandListener expandListener) {
        super();
        this.context = context;
        this.toggleView = toggleView;
        this.textView = textView;
        this.text = text;
        this.arrowImage = arrowImage;
        this.collapsedLines = collapsedLines;
        this.listener = expandListener;

        initLayout();
    }

    private void initLayout() {

        // Set before any toggle() call, because toggle() casts the tag to Boolean and starts from
        // the collapsed state.
        arrowImage.setTag(false);

        final ExpandableTextHelper helper = this;

        textView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        if (!initialized) {

                            // getLineCount() is only meaningful after layout, which is why this is
                            // read in the pre-draw callback and not in the constructor.
                            fullLineCount = textView.getLineCount();

                            if (fullLineCount > collapsedLines) {// 假如展开行数大于默认隐藏行数，则设置默认的隐藏行数
                                // For example, with 8 real lines and collapsedLines 3, the view
                                // shows 3 lines, while maxLines stays at 8 so the view can later
                                // grow.
                                textView.setLines(collapsedLines);
                                textView.setMaxLines(fullLineCount);
                            } else {
                                // For example, with 2 real lines and collapsedLines 3,
                                // collapsedLines becomes 2, so both measured heights match and
                                // toggling animates between equal sizes.
                                collapsedLines = fullLineCount;
                                autoAdjust = false;
                                textView.setLines(collapsedLines);
                                textView.setMaxLines(fullLineCount);
                                expanded = false;

                                if (listener != null) {
                                    listener.onExpandChanged(expanded);
                                }
                            }

                            if (autoAdjust) {

                                // measureFullHeight also sets the real TextView's lines and
                                // maxLines to fullLineCount as a side effect.
                                final int fullHeight = helper
                                        .measureFullHeight();
                                final int collapsedHeight = helper
                                        .measureCollapsedHeight();

                                if (fullHeight > collapsedHeight) {
                                    // Pins the layout height to the collapsed size, so the height
                                    // values that toggle() later writes into these params control
                                    // the visible size.
                                    textView.getLayoutParams().height = collapsedHeight;
                                    autoAdjust = false;
                                    expanded = true;

                                    if (listener != null) {
                                        listener.onExpandChanged(expanded);
                                    }

                                } else {
                                    expanded = false;
                                    if (listener != null) {
                                        listener.onExpandChanged(expanded);
                                    }
                                }

                            }

                            initialized = true;

                        }

                        // Returning true lets the current frame draw.
                        return true;
                    }
                });

    }

    /**
     * Animates from the current state to the opposite one. Each call measures both heights again
     * using the TextView's current measured width.
     */
    public void toggle() {

        // The tag is flipped immediately below, so the animator listener reads the new state when
        // the animation ends.
        final boolean wasExpanded = (Boolean) arrowImage.getTag();

        final ViewGroup.LayoutParams params = textView.getLayoutParams();

        final int collapsedHeight = measureCollapsedHeight();

        final int fullHeight = measureFullHeight();

        ValueAnimator animator = null;

        if (wasExpanded) {
            arrowImage.setTag(false);
            animator = ValueAnimator.ofInt(fullHeight, collapsedHeight);

        } else {
            arrowImage.setTag(true);
            animator = ValueAnimator.ofInt(collapsedHeight, fullHeight);
        }

        // Blocks a second toggle while this animation runs; onAnimationEnd re-enables the view.
        toggleView.setEnabled(false);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Each frame writes the interpolated height and reapplies the params so that the
                // view relayouts.
                params.height = (Integer) animation.getAnimatedValue();
                textView.setLayoutParams(params);

                // 收起状态，向下移动
                if (!wasExpanded && autoScroll) {
                    if (scrollView == null) {
                        scrollView = findScrollView();
                    }
                    if (scrollView != null) {
                        // ScrollView clamps scrollTo to its scroll range, so passing its own
                        // height keeps the view scrolled to the bottom while the text grows.
                        scrollView
                                .scrollTo(0, scrollView.getHeight());
                    }
                }

            }

        });
        animator.addListener(new ToggleAnimatorListener());

        animator.setDuration(300);
        animator.start();

    }

    private class ToggleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // The tag was already flipped in toggle(), so true here means the view is now expanded
            // and should show the up arrow.
            boolean isExpanded = (Boolean) arrowImage.getTag();

            arrowImage.setImageResource(isExpanded ? arrowUpRes : arrowDownRes);

            toggleView.setEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Measures a separate TextView fixed to collapsedLines at the real view's measured width, with
     * a height cap of 10000 px, and adds the top margin. It returns a wrong width basis if the
     * real view has not been measured yet.
     */
    private int measureCollapsedHeight() {

        int parentWidth = textView.getMeasuredWidth();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentWidth,
                View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(10000,
                View.MeasureSpec.AT_MOST);

        TextView tvText = createMeasureView();

        tvText.setLines(collapsedLines);
        tvText.setMaxLines(collapsedLines);

        tvText.measure(widthMeasureSpec, heightMeasureSpec);

        int textHeight = tvText.getMeasuredHeight();

        return textHeight
                + ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin;
    }

    private int measureFullHeight() {

        int parentWidth = textView.getMeasuredWidth();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentWidth,
                View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(10000,
                View.MeasureSpec.AT_MOST);

        // Measures the real TextView instead of a copy, leaving its lines and maxLines set to
        // fullLineCount.
        TextView tvText = textView;
        tvText.setLines(fullLineCount);
        tvText.setMaxLines(fullLineCount);

        tvText.measure(widthMeasureSpec, heightMeasureSpec);

        int textHeight = tvText.getMeasuredHeight();

        return textHeight
                + ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin;
    }

    /**
     * Builds the measuring copy from the fields textSize and line spacing, the shared layout
     * params and the original text, not from the real view's current style.
     */
    private TextView createMeasureView() {

        TextView tvText = new TextView(context);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tvText.setLayoutParams(textView.getLayoutParams());
        tvText.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
        tvText.setText(text);
        return tvText;
    }

    /**
     * Walks up from toggleView and returns the first ScrollView ancestor. It returns null when it
     * reaches a parent that is null or not a View.
     */
    private ScrollView findScrollView() {

        View v = toggleView;

        while (true) {
            ViewParent parent = v.getParent();
            if (parent == null) {
                return null;
            }
            if (!(parent instanceof View)) {
                return null;
            }
            if (parent instanceof ScrollView) {
                return (ScrollView) parent;
            }
            v = (View) parent;
        }

    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }
}
