package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that puts extra space between letters, as on a printed card number. The gap is a
 * fraction of the text size (default 0.5) and works on every API level: a thin space with a
 * scaled width goes between each two characters.
 */
public class LetterSpacingTextView extends TextView {

    private float spacing = 0.5f;
    private CharSequence originalText = "";

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalText = super.getText();
        applySpacing();
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        originalText = super.getText();
        applySpacing();
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text == null ? "" : text;
        super.setText(spaced(originalText), BufferType.SPANNABLE);
    }

    /**
     * The text as set, without the added spaces.
     */
    @Override
    public CharSequence getText() {
        return originalText;
    }

    private void applySpacing() {
        if (originalText != null) {
            super.setText(spaced(originalText), BufferType.SPANNABLE);
        }
    }

    private CharSequence spaced(CharSequence text) {
        if (text == null || text.length() < 2 || spacing <= 0) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append('\u00A0');
            }
        }
        SpannableString spannable = new SpannableString(builder);
        for (int i = 1; i < builder.length(); i += 2) {
            spannable.setSpan(new ScaleXSpan(spacing), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
