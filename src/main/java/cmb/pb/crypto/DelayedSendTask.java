/*
 * Runs on a background thread that handleUrl starts, waits 400 ms, and then sends message 0 to the
 * bridge's ShowKeyboardHandler.
 */
package cmb.pb.crypto;

class DelayedSendTask implements Runnable {
    final CmbKeyboardBridge bridge;

    DelayedSendTask(CmbKeyboardBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(400);
            bridge.messageHandler.sendEmptyMessage(0);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }
}
