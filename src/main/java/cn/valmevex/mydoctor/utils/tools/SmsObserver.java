package cn.valmevex.mydoctor.utils.tools;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import cn.valmevex.mydoctor.utils.SmsCodeHelper;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * Watches the SMS store. On a change the newest inbox message with the same marker that
 * SMSBroadcastReceiver looks for is read, and its code goes to the handler as message
 * MSG_RECEIVED_CODE with the code string as obj.
 */
public class SmsObserver extends ContentObserver {

    public static final int MSG_RECEIVED_CODE = 1;

    private static final Uri inboxUri = Uri.parse("content://sms/inbox");

    private Context context;
    private Handler handler;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(inboxUri, new String[]{"body"},
                    "body like ?", new String[]{"%示例%"}, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String code = SmsCodeHelper.extractCode(cursor.getString(0));
                if (!StringUtils2.isNullOrEmpty(code)) {
                    handler.obtainMessage(MSG_RECEIVED_CODE, code).sendToTarget();
                }
            }
        } catch (Exception e) {
            // No read permission or no SMS store: the code is typed by hand.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
