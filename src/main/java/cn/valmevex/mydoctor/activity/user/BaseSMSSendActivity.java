/*
 * Base screen for sending an SMS verification code: once the READ_SMS permission is held, it
 * registers an SMS content observer and an SMS broadcast receiver, and the receiver's callback
 * copies a received code into the code input. The get-code button runs requestCode, which checks
 * the network and the phone number before doSendCode opens a verification dialog. When that dialog
 * is confirmed, a 60-second countdown starts on the code button. The observer and receiver are
 * registered only on the permission path and are released in onDestroy.
 */
package cn.valmevex.mydoctor.activity.user;

import android.Manifest;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.handler.ActivityHandler;
import cn.valmevex.mydoctor.utils.CountdownButtonHelper;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.SmsCodeHelper;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.utils.tools.SMSBroadcastReceiver;
import cn.valmevex.mydoctor.utils.tools.SmsObserver;
import cn.valmevex.mydoctor.utils.verification.VerificationDialog;

import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

public abstract class BaseSMSSendActivity extends BaseUserActivity {
    private SmsObserver smsObserver;
    private SMSBroadcastReceiver smsReceiver;
    public boolean codeSending;
    /**
     * Passed to the SmsObserver; onDestroy clears every pending message on it.
     */
    Handler handler = new ActivityHandler(this);
    private static final String[] smsPermissions = {
            Manifest.permission.READ_SMS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkSmsPermission();
    }

    @Override
    protected void initListeners2() {
        super.initListeners2();
        // Tints the code button while typing: the send background shows only when no code is being
        // sent and the text is a valid phone number.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!codeSending && StringUtils2.isPhoneNumber(String.valueOf(s))) {
                    codeButton
                            .setBackgroundResource(R.drawable.a_login_get_codes_bg_send);
                } else {
                    codeButton
                            .setBackgroundResource(R.drawable.a_login_get_codes_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void registerSmsObserver() {
        smsObserver = new SmsObserver(context, handler);
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, smsObserver);
    }

    private void registerSmsReceiver() {
        // codeCallback is initialised with the instance, before onCreate runs, so it is never null
        // here.
        smsReceiver = new SMSBroadcastReceiver(codeCallback);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Receivers with a higher priority get the ordered SMS broadcast earlier.
        intentFilter.setPriority(1000);
        registerReceiver(smsReceiver,intentFilter);
    }

    private void checkSmsPermission(){
        // Below Android M, permissions are granted at install, so registration goes ahead
        // directly. The request code 4100 must match the case in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!PermissionUtil.hasAllPermissions(this,smsPermissions)){
            requestPermissions(smsPermissions,4100);
        }else {
            registerSmsObserver();
            registerSmsReceiver();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allSuccess = PermissionUtil.allGranted(grantResults);

        switch (requestCode){
            case 4100:
                if (allSuccess){
                    registerSmsObserver();
                    registerSmsReceiver();
                }else {
                    // If the permission is refused, nothing is registered, and the user is shown a
                    // dialog explaining why SMS access is needed.
                    showPermissionDialog(permissions,getString(R.string.permission_request_sms_info),true);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Both null checks are needed because registration happens only after the permission is
        // granted; unregisterReceiver throws for a receiver that was never registered.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        if (smsReceiver!=null){
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick first sets clickPending to true; for the code button it is cleared here,
        // after the request.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_code:
                requestCode();
                clickPending = false;
                break;
        }
    }

    protected void requestCode() {
        String account = EditTextUtils.getTrimmedText(phoneInput);
        // Checks run in order: network first, then checkAccount, then the phone-number format. If
        // checkAccount fails, no error is shown from here.
        if (!PermissionUtils.isOnline()) {
            showError(getString(R.string.user_please_check_network));
        } else if (UserLoginUtils.checkAccount(account)) {
            if (StringUtils2.isPhoneNumber(account)) {
                doSendCode(account);
            } else {
                showError(getString(R.string.user_phone_number_is_wrong));
            }
        }
    }

    protected void doSendCode(final String account) {
        sendSmsCode(account);
    }

    protected void sendSmsCode(String phone) {
        VerificationDialog.showVerificationDialog(context, false, "", phone, new VerificationDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                ToastUtils.showTextResource(context, R.string.d_verification_code_send_success);
                int textColor = context.getResources().getColor(R.color.white);
                int borderColor = context.getResources().getColor(R.color.white);
                String text = getString(R.string.a_login_reacquire_code);
                String textSending = getString(R.string.user_verify_code_resend);
                // Runs only after the dialog is confirmed. The button counts down from 60 and is
                // passed both backgrounds and both labels for the counting and finished states.
                CountdownButtonHelper.startCountdown(codeButton, textColor, borderColor,
                        R.drawable.a_login_get_codes_bg_send,
                        R.drawable.a_login_get_codes_bg_normal, text, textSending, 60);
            }
        });
    }

    // Fills the code input with the verification code read from an incoming SMS.
    private SmsCodeHelper.SmsCodeCallback codeCallback = new SmsCodeHelper.SmsCodeCallback() {
        @Override
        public void onCodeChanged(String code) {
            if (codeInput != null) {
                codeInput.setText(code);
            }
        }
    };
}
