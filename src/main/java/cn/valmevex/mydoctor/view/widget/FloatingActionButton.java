package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One action of a FloatingActionMenu: a labelled button, selected when its title matches the
 * menu's title.
 */
public class FloatingActionButton extends TextView {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getTitle() {
        CharSequence text = getText();
        return text == null ? "" : text.toString();
    }

    public void setTitle(String title) {
        setText(title);
    }
}
