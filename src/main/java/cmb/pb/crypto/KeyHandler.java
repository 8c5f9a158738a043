/*
 * Receives keyboard events as Messages and reports the bridge's current input back through
 * accessSendResult. Message 0 appends one character, message 1 replaces the whole text, and
 * message 2 ends input: it sends a final result flagged "YES", resets the height listener and
 * replays a tap on the activity. The text is kept plain in bridge.extra. When bridge.isPassword is
 * set, only its RSA-encrypted form from RsaUtil is sent, but the length reported is always that of
 * the plain text.
 */
package cmb.pb.crypto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import cmb.pb.ui.PBKeyboardActivity;

/**
 * Turns keyboard messages into a result string for the owning CmbKeyboardBridge, dispatched via
 * accessSendResult.
 */
class KeyHandler extends Handler {
    final CmbKeyboardBridge bridge;

    public KeyHandler(CmbKeyboardBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x00: {
                String result;
                Bundle b = msg.getData();
                // The key code arrives as an int and is cast to a char below, so 97, for example,
                // appends "a".
                int keyCode = b.getInt("KeyCode");
                // While the bridge is flagged active, this message only clears the flag and is
                // dropped, so the text is left unchanged and nothing is sent.
                if (bridge.active) {
                    CmbKeyboardBridge.setActive(bridge, false);
                    break;
                }
                // Marks the input as edited; case 2 checks this to choose between reporting the
                // real text and a single space.
                CmbKeyboardBridge.setChanged(bridge, "YES");
                bridge.extra = new StringBuilder(String.valueOf(bridge.extra)).append(
                        Character.toString((char) keyCode)).toString();
                if (bridge.isPassword) {
                    String payload;
                    // An empty or null clientNo falls back to encryptFixed. Otherwise clientNo
                    // goes to encryptPayload, which takes its last five characters as the prefix.
                    if ("".equals(bridge.clientNo) || bridge.clientNo == null) {
                        payload = RsaUtil.encryptFixed(bridge.extra);
                    } else {
                        payload = RsaUtil.encryptPayload(bridge.extra, bridge.clientNo);
                    }
                    // The length passed is the plain text's and not the payload's: after typing
                    // "ab" it is 2, however long the ciphertext is.
                    result = CmbKeyboardBridge.accessBuildResult(bridge, payload, bridge.extra.length(), "NO");
                } else {
                    result = CmbKeyboardBridge.accessBuildResult(bridge, bridge.extra, bridge.extra.length(), "NO");
                }
                CmbKeyboardBridge.accessSendResult(bridge, true, bridge.id, result);
                break;
            }


            case 0x01: {
                String result;
                Bundle b = msg.getData();
                String keyString = b.getString("KeyString");
                if (bridge.active) {
                    CmbKeyboardBridge.setActive(bridge, false);
                    break;
                }
                CmbKeyboardBridge.setChanged(bridge, "YES");
                // Unlike case 0, this replaces the whole text with the string supplied.
                bridge.extra = keyString;
                if (bridge.isPassword) {
                    String payload;
                    if ("".equals(bridge.clientNo) || bridge.clientNo == null) {
                        payload = RsaUtil.encryptFixed(bridge.extra);
                    } else {
                        payload = RsaUtil.encryptPayload(bridge.extra, bridge.clientNo);
                    }
                    result = CmbKeyboardBridge.accessBuildResult(bridge, payload, bridge.extra.length(), "NO");
                } else {
                    result = CmbKeyboardBridge.accessBuildResult(bridge, bridge.extra, bridge.extra.length(), "NO");
                }
                CmbKeyboardBridge.accessSendResult(bridge, true, bridge.id, result);
                break;
            }


            case 0x02: {
                String result;
                // Makes the web view fill its parent again before the final value is reported.
                CmbKeyboardBridge.getWebView(bridge).setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // If no key message changed the input, a single space is sent in place of the
                // text, but the length still comes from bridge.extra.
                if ("NO".equals(bridge.changed)) {
                    result = CmbKeyboardBridge.accessBuildResult(bridge, " ", bridge.extra.length(), "YES");
                } else if (bridge.isPassword) {
                    String payload;
                    if ("".equals(bridge.clientNo) || bridge.clientNo == null) {
                        payload = RsaUtil.encryptFixed(bridge.extra);
                    } else {
                        payload = RsaUtil.encryptPayload(bridge.extra, bridge.clientNo);
                    }
                    result = CmbKeyboardBridge.accessBuildResult(bridge, payload, bridge.extra.length(), "YES");
                } else {
                    result = CmbKeyboardBridge.accessBuildResult(bridge, bridge.extra, bridge.extra.length(), "YES");
                }
                CmbKeyboardBridge.accessSendResult(bridge, true, bridge.id, result);
                CmbKeyboardBridge.setHeightListener(bridge, null);
                PBKeyboardActivity.attachListener(bridge.heightListener);
                Bundle data = msg.getData();
                float rawX = data.getFloat("rawX");
                // Both coordinates come from the message bundle, and only Y gets the offset from
                // addLayout.
                float rawY = data.getFloat("rawY") + PBKeyboardActivity.addLayout();
                // ACTION_DOWN and ACTION_UP, sent with the same timestamps at the same point, which
                // replays a tap on the activity.
                bridge.activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, rawX, rawY, 0));
                bridge.activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, rawX, rawY, 0));
                Log.v(CmbKeyboardBridge.getTag(), "msg_destroy");

                break;
            }


        }
    }
}
