package cn.valmevex.mydoctor.view.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-width drop-down under an anchor view (showAsDropDown). A touch outside closes it; every
 * close runs onDismiss.
 */
public class DropDownPopup extends PopupWindow {

    public DropDownPopup(View content, final Runnable onDismiss) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismiss.run();
            }
        });
    }

    public boolean isShow() {
        return isShowing();
    }
}
