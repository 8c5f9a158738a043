/*
 * Builds a PopupWindow around an inflated layout with one list, and reports item clicks, dismissal
 * and touches on the layout's root to a PopupListener. The constructor stores its arguments and
 * calls createPopup, which does all the wiring. Showing, dismissing and resizing then act on the
 * window it made. That window exists only for positive layout and list ids with a non-null
 * adapter.
 */
package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 自定义popupwindow，可以带一个listview
 */
public class SingleListPopup {
    public PopupWindow popupWindow;
    public Context context;
    public ListView listView;
    public int layoutRes;
    public int listViewId;
    public BaseAdapter adapter;
    public int width;
    public int height;
    public PopupListener listener;

    public interface PopupListener {
        void onDismiss2();
        void onItemClick2(int position);
        void onOutsideTouch();
    }

    public SingleListPopup(Context context, int layoutRes, int listViewId, BaseAdapter adapter, int width, int height, PopupListener listener) {
        this.context = context;
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.listViewId = listViewId;
        this.adapter = adapter;
        this.width = width;
        this.height = height;
        createPopup();
    }

    private void createPopup() {
        // A zero or negative id, or a null adapter, skips all setup and leaves popupWindow and
        // listView null.
        if ((layoutRes > 0) && (listViewId > 0) && (adapter != null)) {
            View view = View.inflate(context, layoutRes, null);
            listView = (ListView) view.findViewById(listViewId);
            listView.setAdapter(adapter);
            listView.setFocusableInTouchMode(true);
            listView.setFocusable(true);
            final SingleListPopup owner = this;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is read through owner at click time, so a later assignment to
                    // the public field takes effect.
                    if (owner.listener != null) {
                        owner.listener.onItemClick2(position);
                    }
                }
            });

            // A size is used only when both parts are positive; for example, 400 by 0 opens as
            // MATCH_PARENT in both directions.
            if (width > 0 && height > 0) {
                popupWindow = new PopupWindow(view, width, height);
            } else {
                popupWindow = new PopupWindow(view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // A non-null background lets PopupWindow handle outside touches and the back key as
            // dismissals on older platform levels.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (owner.listener != null) {
                        owner.listener.onDismiss2();
                    }
                }
            });
            // While the window shows, a touch that reaches the root view instead of the list calls
            // onOutsideTouch and then dismisses, which fires onDismiss2. Returning true consumes
            // the touch.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (owner.popupWindow != null && owner.popupWindow.isShowing()) {
                        if (owner.listener != null) {
                            owner.listener.onOutsideTouch();
                        }
                        owner.popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Focus and outside-touch flags change after showing, so update() pushes them onto the window
     * already on screen.
     */
    public void showDropDown(View anchorView) {
        popupWindow.showAsDropDown(anchorView, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void setPopupHeight(int height) {
        popupWindow.setHeight(height);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
