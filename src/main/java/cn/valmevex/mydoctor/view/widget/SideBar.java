package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index of section letters beside a list, A to Z and "#" until setSectionUpCase gives
 * the list's own sections. Touching or sliding over a letter reports it, once per change, to the
 * OnTouchingLetterChangedListener; the touched letter is drawn highlighted.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] DEFAULT_SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private String[] sections = DEFAULT_SECTIONS;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private final float textSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows these sections, upper-cased, in the given order. Null or empty keeps A to Z and "#".
     */
    public void setSectionUpCase(String[] newSections) {
        if (newSections == null || newSections.length == 0) {
            sections = DEFAULT_SECTIONS;
        } else {
            sections = new String[newSections.length];
            for (int i = 0; i < newSections.length; i++) {
                sections[i] = newSections[i] == null ? "" : newSections[i].toUpperCase();
            }
        }
        choose = -1;
        requestLayout();
        invalidate();
    }

    public String[] getSections() {
        return sections;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) (textSize * 2) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (textSize * 1.6f * sections.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / sections.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < sections.length; i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? 0xFF2AB39A : Color.GRAY);
            paint.setFakeBoldText(chosen);
            float y = itemHeight * i + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(sections[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int index = sections.length == 0 ? -1 : (int) (event.getY() / getHeight() * sections.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                if (index != choose && index >= 0 && index < sections.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(sections[index]);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }
}
