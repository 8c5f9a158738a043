package cn.valmevex.mydoctor.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.valmevex.mydoctor.activity.user.BaseSMSSendActivity;
import cn.valmevex.mydoctor.utils.tools.SmsObserver;

import java.lang.ref.WeakReference;

/**
 * 短信验证码页面的 Handler：SmsObserver 读到验证码后发来 MSG_RECEIVED_CODE（obj 为验证码），
 * 在主线程把它填进验证码输入框。只弱引用页面，页面销毁后消息不再处理。
 */
public class ActivityHandler extends Handler {

    private final WeakReference<BaseSMSSendActivity> activityRef;

    public ActivityHandler(BaseSMSSendActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<BaseSMSSendActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseSMSSendActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case SmsObserver.MSG_RECEIVED_CODE:
                // 自动填入短信中的验证码
                if (activity.codeInput != null && msg.obj != null) {
                    activity.codeInput.setText(String.valueOf(msg.obj));
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
