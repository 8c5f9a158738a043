// Stand-in for XG push's shown-notification result (not served).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
