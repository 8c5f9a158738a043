package cn.valmevex.mydoctor.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the call state of a call the app placed. The callback runs once the phone goes back to
 * idle after having been off hook, i.e. when the call placed from the app has ended. Register it
 * with TelephonyManager.listen(listener, LISTEN_CALL_STATE) before dialing.
 */
public class CallStateListener extends PhoneStateListener {

    public interface CallStateCallback {
        void onCallFinished();
    }

    private final CallStateCallback callback;
    private boolean offHook;

    public CallStateListener(CallStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            offHook = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && offHook) {
            // The idle state reported on registration is ignored: only an idle after a call counts.
            offHook = false;
            if (callback != null) {
                callback.onCallFinished();
            }
        }
    }
}
