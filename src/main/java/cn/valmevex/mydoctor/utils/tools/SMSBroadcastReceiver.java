package cn.valmevex.mydoctor.utils.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.valmevex.mydoctor.utils.SmsCodeHelper;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * Receives SMS broadcasts and passes the code from any message containing "示例" to the callback.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    private SmsCodeHelper.SmsCodeCallback listener;
    private String senderAddress;
    private String messageBody;

    public SMSBroadcastReceiver(SmsCodeHelper.SmsCodeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds one raw PDU per message part, and each one is parsed
                // separately.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                // Each part is checked on its own, so a multi-part SMS can call the listener more
                // than once.
                for (SmsMessage message : messages) {
                    // 发件人
                    senderAddress = message.getOriginatingAddress();
                    // 短信内容
                    messageBody = message.getMessageBody();

                    if (!StringUtils2.isNullOrEmpty(messageBody)) {
                        if (messageBody.contains("示例")) {
                            listener.onCodeChanged(SmsCodeHelper.extractCode(messageBody));
                        }
                    }
                }

                // Stops lower-priority receivers of this ordered broadcast from getting the
                // message.
                this.abortBroadcast();
            }
        }
    }
}
