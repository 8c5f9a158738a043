// Stand-in for the QR code scanner library (not served): no camera scanning, so the screen closes as cancelled.
package com.yunlong.qrcode;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
