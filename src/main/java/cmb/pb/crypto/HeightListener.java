/*
 * Reacts to a reported keyboard height by shrinking the bridge's WebView by that height and, if
 * the keyboard would cover the input, scrolling it. It reads keyboardTop set by handleUrl and
 * writes contentHeight and scrollOffset for ScrollRunnable. Finally it loads the public key.
 */
package cmb.pb.crypto;

import android.widget.LinearLayout;

class HeightListener implements cmb.pb.ui.KeyboardHeightListener {
    final ShowKeyboardHandler handler;

    HeightListener(ShowKeyboardHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onKeyboardHeight(int height) {
        // The WebView's height is captured before the new layout params shrink it, so the overlap
        // below uses the full height.
        CmbKeyboardBridge.setContentHeight(ShowKeyboardHandler.getOwner(handler),
                CmbKeyboardBridge.getWebView(ShowKeyboardHandler.getOwner(handler)).getHeight());
        int layoutHeight = ShowKeyboardHandler.getOwner(handler).contentHeight
                - height;
        CmbKeyboardBridge.getWebView(ShowKeyboardHandler.getOwner(handler))
                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight));
        // This is how far the keyboard overlaps the input's on-screen position. Example: height
        // 600, contentHeight 1800, keyboardTop 1500, scrollY 100 gives 600 - (1800 - 1400) =
        // 200.
        ShowKeyboardHandler.getOwner(handler).scrollOffset = height
                - (ShowKeyboardHandler.getOwner(handler).contentHeight
                - (ShowKeyboardHandler.getOwner(handler).keyboardTop
                - CmbKeyboardBridge.getWebView(ShowKeyboardHandler.getOwner(handler))
                        .getScrollY()));

        // A scroll is posted only when the overlap is positive. The current scrollY is added to
        // turn the overlap into the absolute position that scrollTo needs; for example, 200 + 100
        // gives 300.
        if (ShowKeyboardHandler.getOwner(handler).scrollOffset > 0) {
            CmbKeyboardBridge bridge = ShowKeyboardHandler.getOwner(handler);
            bridge.scrollOffset = bridge.scrollOffset +
                    CmbKeyboardBridge.getWebView(ShowKeyboardHandler.getOwner(handler))
                            .getScrollY();
            ShowKeyboardHandler.getOwner(handler).uiHandler
                    .post(ShowKeyboardHandler.getOwner(handler).scrollTask);
        }

        KeyLoader.loadPublicKey(ShowKeyboardHandler.getOwner(handler).activity
                .getApplicationContext());
    }
}
