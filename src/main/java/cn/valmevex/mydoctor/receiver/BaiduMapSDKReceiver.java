/*
 * Receives broadcasts and writes a debug log line only when the intent's action equals the literal
 * string "permission check error"; any other action is ignored.
 */
package cn.valmevex.mydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.utils.LogUtils;

public class BaiduMapSDKReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("permission check error")) {
            LogUtils.debug("百度", "收到百度地图广播了");
        }
    }
}
