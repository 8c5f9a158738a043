/*
 * Performs the keyboard setup once DelayedSendTask's message arrives, on the thread whose Looper
 * the bridge was created on. Any message runs the same steps. It creates a HeightListener and a
 * KeyHandler, stores them on the bridge and registers them with PBKeyboardActivity, then marks
 * KeyboardState active with this bridge, and finally starts CmbService from the bridge's activity.
 */
package cmb.pb.crypto;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cmb.pb.cmbsafe.CmbService;
import cmb.pb.cmbsafe.KeyboardState;
import cmb.pb.ui.PBKeyboardActivity;

class ShowKeyboardHandler extends Handler {
    final CmbKeyboardBridge bridge;

    ShowKeyboardHandler(CmbKeyboardBridge bridge) {
        super();
        this.bridge = bridge;
    }

    static CmbKeyboardBridge getOwner(ShowKeyboardHandler handler) {
        return handler.bridge;
    }

    @Override
    public void handleMessage(Message message) {
        CmbKeyboardBridge.setHeightListener(bridge, new HeightListener(this));
        PBKeyboardActivity.registerHeightListener(bridge.heightListener);
        CmbKeyboardBridge.setKeyboardCallback(bridge, new KeyHandler(bridge));
        PBKeyboardActivity.registerKeyboardCallback(bridge.keyboardCallback);
        KeyboardState.keyboardActive = true;
        KeyboardState.setBridge(bridge);
        KeyboardState.record("callKeyBoardActivity");
        bridge.context.startService(new Intent(bridge.context,
                CmbService.class));
        super.handleMessage(message);
    }
}
