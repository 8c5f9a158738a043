/*
 * Builds a PopupWindow around an inflated layout that holds a primary list and an optional second
 * list, and forwards item clicks, dismissal and touches on the layout's root to a
 * DualPopupListener. The constructor stores its arguments and calls createPopup, which does all
 * the wiring. The show, dismiss, height and scroll methods then act on the window and lists it
 * created. The window is built only when the layout id and list id are positive and the adapter is
 * non-null, and the other methods rely on that window existing.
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
 * 自定义popupwindow，可以带双listview
 */
public class DualListPopup {

    public Context context;
    public PopupWindow popupWindow;
    public ListView listView;
    public ListView secondListView;
    public BaseAdapter adapter;
    public BaseAdapter secondAdapter;
    public int layoutRes;
    public int listViewId;
    public int secondListViewId;
    public int width;
    public int height;
    /**
     * Read when each event fires, not at construction, so assigning a new listener later redirects
     * every callback.
     */
    public DualPopupListener listener;

    public interface DualPopupListener {
        void onDismiss3();
        void onSecondItemClick(int position);
        void onOutsideTouch();
        void onItemClick3(int position);
    }

    public DualListPopup(Context context, int layoutRes, int listViewId, int secondListViewId, BaseAdapter adapter, BaseAdapter secondAdapter, int width, int height, DualPopupListener listener) {
        this.context = context;
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.listViewId = listViewId;
        this.secondListViewId = secondListViewId;
        this.adapter = adapter;
        this.secondAdapter = secondAdapter;
        this.width = width;
        this.height = height;
        createPopup();
    }

    private void createPopup() {
        // A zero or negative layout or list id, or a null adapter, skips all setup and leaves
        // popupWindow and both lists null.
        if ((layoutRes > 0) && (listViewId > 0) && (adapter != null)) {
            View view = View.inflate(context, layoutRes, null);
            this.listView = (ListView) view.findViewById(listViewId);
            this.listView.setAdapter(adapter);
            this.listView.setFocusableInTouchMode(true);
            this.listView.setFocusable(true);
            final DualListPopup owner = this;
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onItemClick3(position);
                    }
                }
            });

            // A non-positive second id means single-list use, and the second list is then never
            // looked up. With an id but no second adapter, the list is hidden with GONE yet still
            // gets its click listener.
            if (secondListViewId > 0) {
                this.secondListView = (ListView) view.findViewById(secondListViewId);
                this.secondListView.setVisibility(View.VISIBLE);
                if (this.secondAdapter != null) {
                    this.secondListView.setAdapter(this.secondAdapter);
                } else {
                    this.secondListView.setVisibility(View.GONE);
                }
                this.secondListView.setFocusableInTouchMode(true);
                this.secondListView.setFocusable(true);
                this.secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            listener.onSecondItemClick(position);
                        }
                    }
                });
            }

            // A size is used only when both parts are positive; for example, 300 by 0 falls back
            // to MATCH_PARENT in both directions.
            if (width > 0 && height > 0) {
                popupWindow = new PopupWindow(view, width, height);
            } else {
                popupWindow = new PopupWindow(view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // Gives the window a non-null background, which PopupWindow needs on older platform
            // levels to treat outside touches and the back key as dismissals.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (owner.listener != null) {
                        owner.listener.onDismiss3();
                    }
                }
            });
            // A touch that reaches the root view rather than being consumed by a list counts as an
            // outside touch while the window shows. onOutsideTouch fires first, then dismiss
            // triggers onDismiss3, and returning true consumes the event.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (popupWindow != null && popupWindow.isShowing()) {
                        if (owner.listener != null) {
                            owner.listener.onOutsideTouch();
                        }
                        popupWindow.dismiss();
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
     * Focusable and outside-touchable are set after the window is shown, so update() is needed to
     * apply them to the live window.
     */
    public void showDropDown(View anchorView) {
        popupWindow.showAsDropDown(anchorView, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setPopupHeight(int height) {
        popupWindow.setHeight(height);
    }

    /**
     * Each index is checked on its own against its adapter's count. With 5 rows, position1 4
     * scrolls, while 5 or -1 is ignored, and a rejected index on one list does not stop the other.
     */
    public void scrollToPosition(int position1, int position2) {
        if ((this.listView != null) && (this.adapter != null) && (position1 >= 0) && (position1 < this.adapter.getCount())) {
            listView.smoothScrollToPosition(position1);
        }
        if ((this.secondListView != null) && (this.secondAdapter != null) && (position2 >= 0) && (position2 < this.secondAdapter.getCount())) {
            this.secondListView.smoothScrollToPosition(position2);
        }
    }

}
