package cn.valmevex.mydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "pay_success_action" broadcast that the payment screen sends once a payment went
 * through; onPayResult gets the paid commodity id from "commodity_id_key".
 */
public abstract class PayReceiver extends BroadcastReceiver {

    public static final String ACTION_PAY_SUCCESS = "pay_success_action";
    public static final String KEY_COMMODITY_ID = "commodity_id_key";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PAY_SUCCESS.equals(intent.getAction())) {
            return;
        }
        onPayResult(intent.getStringExtra(KEY_COMMODITY_ID));
    }

    public abstract void onPayResult(String commodityId);
}
