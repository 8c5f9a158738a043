// Stand-in for XG push's register result (not served).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
