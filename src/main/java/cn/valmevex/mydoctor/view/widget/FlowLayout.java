/*
 * A ViewGroup that places children left to right and wraps to a new row when the available width
 * is used up. onMeasure groups the visible children into Line objects in the shared lines list and
 * sizes itself from the row heights plus vertical spacing. onLayout then positions views from that
 * same list, so it depends on the preceding measure pass. maxLines caps the row count, and
 * children left out of every line are laid out as empty boxes. onDraw can add divider lines
 * computed from the laid-out view positions.
 */
package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valmevex.yuguolibrary.text.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowLayout根据容器的宽度把内部视图从左到右排列，一行放不下时换行
 */
public class FlowLayout extends ViewGroup {

    /**
     * 10 dp converted to pixels once, when the class is loaded.
     */
    public static final int DEFAULT_SPACING = ScreenUtil.dp2px(10);

    /**
     * Both spacings are stored in pixels; the setters take dp.
     */
    private int horizontalSpacing = DEFAULT_SPACING;
    private int verticalSpacing = DEFAULT_SPACING;

    /**
     * The first layout pass is skipped unless the bounds changed; every pass after it lays out.
     */
    boolean firstLayout = true;
    /**
     * Running width of the current line, including the spacing after each view that fits; reset
     * for each new line.
     */
    private int currentLineWidth = 0;
    private final List<Line> lines = new ArrayList<Line>();
    private FlowLayout.Line currentLine = null;

    private Paint dividerPaint;

    private boolean showInnerDividers;
    private boolean showOuterDividers;
    private boolean dividersEnabled;

    private int maxLines = Integer.MAX_VALUE;
    private Context context;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // line divider
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        int dividerLineWidth = dpToPx(1);
        dividerPaint.setStrokeWidth(dividerLineWidth);
        dividerPaint.setColor(Color.BLACK);
        dividerPaint.setAlpha(255);
    }

    /**
     * Converts dp to pixels and relays out only if the pixel value actually changes.
     */
    public void setHorizontalSpacing(int horizontalSpacingDIP) {
        int horizontalSpacingPixels = ScreenUtil.dp2px(horizontalSpacingDIP);
        if (horizontalSpacing != horizontalSpacingPixels) {
            horizontalSpacing = horizontalSpacingPixels;
            requestRelayout();
        }
    }

    public void setVerticalSpacing(int verticalSpacingDIP) {
        int verticalSpacingPixels = ScreenUtil.dp2px(verticalSpacingDIP);
        if (verticalSpacing != verticalSpacingPixels) {
            verticalSpacing = verticalSpacingPixels;
            requestRelayout();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestRelayout();
        }
    }

    private void requestRelayout() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width without padding; every line's width is compared against it.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        clearLines();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // EXACTLY is relaxed to AT_MOST so children can wrap their content within the
            // available size; other modes pass through.
            child.measure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth), MeasureSpec
                    .makeMeasureSpec(sizeHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight));

            if (currentLine == null) {
                currentLine = new Line();
            }

            int childWidth = child.getMeasuredWidth();
            // Width is added before the fit test and spacing only after a fit. With width 300,
            // spacing 10 and three 100 px children, the running width goes 110, then 220, then
            // 320, which overflows, so the third child starts a new line at 110.
            currentLineWidth += childWidth;
            if (currentLineWidth <= sizeWidth) {
                /* fits in current line */
                currentLine.addView(child);
                currentLineWidth += horizontalSpacing;
                /* line is full, make a new line */
                if (currentLineWidth >= sizeWidth && !startNewLine()) {
                    break;
                }
            } else {
                // A child wider than the whole row still gets a line of its own.
                if (currentLine.getViewCount() == 0) {
                    currentLine.addView(child);
                    if (!startNewLine()) {
                        // Breaking at the line limit leaves the remaining children out of every
                        // line, so onLayout collapses them to an empty box.
                        break;
                    }
                } else {
                    /* doesn't fit, make a new line */
                    if (!startNewLine()) {
                        break;
                    } else {
                        currentLine.addView(child);
                        currentLineWidth += childWidth + horizontalSpacing;
                    }
                }
            }
        }

        // Appends the last open line; the contains check prevents adding it twice when
        // startNewLine already added it at the maxLines limit.
        if (currentLine != null && currentLine.getViewCount() > 0 && !lines.contains(currentLine)) {
            lines.add(currentLine);
        }

        // The measured width is always the full spec size, not the content width.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int linesCount = lines.size();
        int totalHeight = 0;
        for (int i = 0; i < linesCount; i++) {
            Line line = lines.get(i);
            totalHeight += line.maxHeight;
        }

        if (linesCount > 0) {
            totalHeight += verticalSpacing * (linesCount - 1);
        }

        totalHeight += getPaddingTop() + getPaddingBottom();
        int height = resolveSize(totalHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!firstLayout || changed) {
            firstLayout = false;

            int topPadding = getPaddingTop();
            int leftPadding = getPaddingLeft();

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Children that are in no line get a zero-size box at the padding corner.
                if (!isInLines(child)) {
                    child.layout(leftPadding, topPadding, leftPadding, topPadding);
                }
            }

            int linesCount = lines.size();
            for (int i = 0; i < linesCount; i++) {
                Line line = lines.get(i);
                // Each line starts at the left padding, and its top moves down by the previous
                // line's height plus verticalSpacing.
                line.layoutViews(leftPadding, topPadding);

                topPadding += line.maxHeight;
                topPadding += verticalSpacing;
            }
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (dividersEnabled) {
            drawDividers(c);
        }
    }

    /**
     * Collects a row's views, their summed width and the tallest child height.
     */
    public class Line {
        int totalWidth = 0;
        int maxHeight = 0;
        List<View> views = new ArrayList<View>();

        public void addView(View v) {
            views.add(v);
            totalWidth += v.getMeasuredWidth();
            int childHeight = v.getMeasuredHeight();
            maxHeight = maxHeight >= childHeight ? maxHeight : childHeight;
        }

        public int getViewCount() {
            return views.size();
        }

        public List<View> getViews() {
            return views;
        }

        public void layoutViews(int leftPadding, int topPadding) {
            int margin = 0;
            int count = getViewCount();

            // Space left after the views and the gaps between them; when it is non-negative, views
            // go left to right, each vertically centered: maxHeight 50 and child height 31 give an
            // offset of (19/2.0+0.5) = 10.
            int horizontalPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - totalWidth - (horizontalSpacing * (count - 1));
            if (horizontalPadding >= 0) {
                margin = (int) (horizontalPadding / count + 0.5);

                for (int i = 0; i < count; i++) {
                    View v = views.get(i);
                    int childWidth = v.getMeasuredWidth();
                    int childHeight = v.getMeasuredHeight();
                    int heightMargin = (int) ((maxHeight - childHeight) / 2.0 + 0.5);
                    if (heightMargin < 0)
                        heightMargin = 0;
                    v.layout(leftPadding, topPadding + heightMargin, leftPadding + childWidth, topPadding + heightMargin + childHeight);
                    leftPadding += childWidth + horizontalSpacing;
                }
            } else if (count == 1) {
                View v = views.get(0);
                v.layout(leftPadding, topPadding, leftPadding + v.getMeasuredWidth(), topPadding + v.getMeasuredHeight());
            }
        }
    }

    /**
     * Inner dividers are drawn right of each view except the last; the outer divider runs along
     * the bottom of the line. Each edge is pushed out by half the spacing and then pulled in by 2
     * dp.
     */
    void drawDividers(Canvas c) {
        int dividerPadding = dpToPx(2);

        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            Line line = lines.get(lineIndex);
            List<View> views = line.getViews();

            int lineLeft = 0;
            int firstBottom = 0;
            int lastRight = 0;
            int lastBottom = 0;

            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                int top = view.getTop() - verticalSpacing / 2 + dividerPadding;
                int bottom = view.getBottom() + verticalSpacing / 2 - dividerPadding;

                int left = view.getLeft() - horizontalSpacing / 2 + dividerPadding;
                int right = view.getRight() + horizontalSpacing / 2 - dividerPadding;

                // the outer divider runs from the first view's left bottom to the last view's right bottom
                if (i == 0) {
                    firstBottom = bottom;
                } else {
                    // Views after the first reuse the previous left, so left keeps the first
                    // view's left edge for the outer divider.
                    left = lineLeft;
                }
                if (i == views.size() - 1) {
                    lastBottom = bottom;
                    lastRight = right;
                }

                if (i < views.size() - 1) {
                    if (showInnerDividers) {
                        drawDividerLine(c, right, top, right, bottom);
                    }
                } else {
                    if (showOuterDividers) {
                        drawDividerLine(c, left, firstBottom, lastRight, lastBottom);
                    }
                }
                lineLeft = left;
            }
        }
    }

    /**
     * Rounds to the nearest pixel: density 1.5 and 1 dp give (int)(1.5+0.5) = 2.
     */
    int dpToPx(int dp) {
        return (int) ((getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    void drawDividerLine(Canvas c, int startX, int startY, int stopX, int stopY) {
        c.drawLine(startX, startY, stopX, stopY, dividerPaint);
    }

    private void clearLines() {
        lines.clear();
        currentLine = new Line();
        currentLineWidth = 0;
    }

    /**
     * Always stores the current line, but opens a new one only below maxLines. With maxLines 2,
     * the first call returns true and the second returns false, which ends the measure loop.
     */
    private boolean startNewLine() {
        boolean result = false;

        lines.add(currentLine);
        if (lines.size() < maxLines) {
            result = true;
            currentLine = new Line();
            currentLineWidth = 0;
        }

        return result;
    }

    /**
     * Scans every line for each child, so the cost grows with children times lines.
     */
    private boolean isInLines(View child) {
        for (Line line : lines) {
            if (line.getViews().contains(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the divider paint set up in the constructor.
     */
    public void setPaint(Paint paint) {
        dividerPaint = paint;
    }
}
