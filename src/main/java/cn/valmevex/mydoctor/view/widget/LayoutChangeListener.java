package cn.valmevex.mydoctor.view.widget;

import android.view.ViewTreeObserver;

/**
 * Keeps BodyClickView's view size up to date and lays the image out again when the size changes.
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BodyClickView view;

    LayoutChangeListener(BodyClickView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width != BodyClickView.viewWidth || height != BodyClickView.viewHeight) {
            BodyClickView.viewWidth = width;
            BodyClickView.viewHeight = height;
            if (view.bitmap != null) {
                view.layoutImage();
            }
        }
    }
}
