// Stand-in for the SlidingMenu library (a side menu behind the screen's content; not served by a
// package registry): attached to an activity, it holds the menu and the activity's content;
// showMenu slides the content aside (up to the behind offset) to show the menu, showContent brings
// it back. Modes, touch modes and the shadow are accepted and not drawn.
package cn.valmevex.mydoctor.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View menu;
    private View content;
    private int behindOffset;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(View.INVISIBLE);
        addView(menu, 0);
    }

    /** Puts the activity's content into this menu's place, above the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
        content.setTranslationX(getWidth() - behindOffset);
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    public void showContent() {
        content.setTranslationX(0);
        menu.setVisibility(View.INVISIBLE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
