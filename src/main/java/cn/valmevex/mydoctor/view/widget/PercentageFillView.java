package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A small label in a rounded outline whose left part, middleFillPercent of its width, is filled.
 * The text is drawn in topTextColor where it lies over the fill and in bottomTextColor elsewhere.
 * PercentageFillHelper sets every value and then calls refresh.
 */
public class PercentageFillView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private String text = "";
    private int topTextColor;
    private int bottomTextColor;
    private int middleFillColor;
    private int middleFillPercent;
    private float strokeWidth;
    private int strokeColor;
    private float strokeRadius;

    public PercentageFillView(Context context) {
        this(context, null);
    }

    public PercentageFillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentageFillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTopTextColor(int color) {
        topTextColor = color;
    }

    public void setBottomTextColor(int color) {
        bottomTextColor = color;
    }

    public void setMiddleFillColor(int color) {
        middleFillColor = color;
    }

    /**
     * 0 to 100; values outside are clamped when drawing.
     */
    public void setMiddleFillPercent(int percent) {
        middleFillPercent = percent;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeRadius(float radius) {
        strokeRadius = radius;
    }

    /**
     * Measures and draws again with the values set.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = (int) Math.ceil(textPaint.measureText(text) + getPaddingLeft() + getPaddingRight() + strokeWidth * 2);
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + getPaddingTop() + getPaddingBottom() + strokeWidth * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float half = strokeWidth / 2;
        rect.set(half, half, width - half, height - half);
        int percent = Math.max(0, Math.min(100, middleFillPercent));
        float fillRight = width * percent / 100f;

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textX = (width - textPaint.measureText(text)) / 2;
        float textY = (height - metrics.bottom - metrics.top) / 2;

        // 未填充部分的文字
        canvas.save();
        canvas.clipRect(fillRight, 0, width, height);
        textPaint.setColor(bottomTextColor);
        canvas.drawText(text, textX, textY, textPaint);
        canvas.restore();

        // 填充部分及其上的文字
        if (fillRight > 0) {
            canvas.save();
            canvas.clipRect(0, 0, fillRight, height);
            fillPaint.setColor(middleFillColor);
            canvas.drawRoundRect(rect, strokeRadius, strokeRadius, fillPaint);
            textPaint.setColor(topTextColor);
            canvas.drawText(text, textX, textY, textPaint);
            canvas.restore();
        }

        if (strokeWidth > 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            canvas.drawRoundRect(rect, strokeRadius, strokeRadius, strokePaint);
        }
    }
}
