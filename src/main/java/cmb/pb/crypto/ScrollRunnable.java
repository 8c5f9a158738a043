/*
 * Scrolls the bridge's WebView vertically to the absolute scrollOffset that HeightListener
 * computed.
 */
package cmb.pb.crypto;

class ScrollRunnable implements Runnable {
    final CmbKeyboardBridge bridge;

    ScrollRunnable(CmbKeyboardBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        CmbKeyboardBridge.getWebView(bridge).scrollTo(0, bridge.scrollOffset);
    }
}
