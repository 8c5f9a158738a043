// Stand-in for the Baidu map view (not served): a plain FrameLayout that draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private View windowView;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.map = new BaiduMap();
        map.host = this;
    }

    MapView(Context context, BaiduMap map) {
        super(context);
        this.map = map;
        map.host = this;
        if (map.infoWindow != null) {
            map.showInfoWindow(map.infoWindow);
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    void showWindowView(View view) {
        if (windowView != null) {
            removeView(windowView);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        windowView = view;
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
