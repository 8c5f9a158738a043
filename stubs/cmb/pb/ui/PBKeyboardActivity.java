// Stand-in for the CMB secure keyboard SDK (not served): no keyboard is shown; the listener and callback are only kept.
package cmb.pb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class PBKeyboardActivity extends Activity {
    private static KeyboardHeightListener heightListener;
    private static Handler keyboardCallback;

    public static void registerHeightListener(KeyboardHeightListener listener) {
        heightListener = listener;
    }

    public static void registerKeyboardCallback(Handler callback) {
        keyboardCallback = callback;
    }

    public static void attachListener(KeyboardHeightListener listener) {
        heightListener = listener;
    }

    /** Extra vertical offset of the keyboard layout; none here. */
    public static int addLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
