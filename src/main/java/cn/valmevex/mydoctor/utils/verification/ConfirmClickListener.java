/*
 * Checks the typed image code when the confirm button is clicked. If an image code has been loaded
 * and the input is not blank, it asks for an SMS code through VerificationDialog. The fields keep
 * the dialog's views, messages and phone key so that ConfirmResultCallback can reach them once the
 * server replies.
 */
package cn.valmevex.mydoctor.utils.verification;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 确定时的验证
 */
final class  ConfirmClickListener  implements View.OnClickListener {
    final EditText text;
    final TextView errorView;
    final Context context;
    final String validateError;
    final Dialog dialog;
    final VerificationDialog.ConfirmCallback confirmCallback;
    final String key;
    final String errorMessage;
    /**
     * The key and errorMessage arguments are kept only for ConfirmResultCallback, which reuses
     * them to fetch a new image after a rejected code.
     */
    ConfirmClickListener(EditText text, TextView tv_error_message,Context context,
                         String validateError, Dialog dialog,
                         VerificationDialog.ConfirmCallback confirmCallback, String key, String errorMessage) {
        this.text = text;
        this.errorView = tv_error_message;
        this.context = context;
        this.validateError = validateError;
        this.dialog = dialog;
        this.confirmCallback = confirmCallback;
        this.key = key;
        this.errorMessage = errorMessage;
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty in the
        // check below.
        String textStr = text.getEditableText().toString().trim();
        // 记录用户输入的验证码
        if (null != VerificationDialog.verificationData) {
            // The code is written into the shared VerificationData that the last loaded image set,
            // and that object is what gets sent to the server.
            VerificationDialog.verificationData.code = textStr;
        }
        if (null == VerificationDialog.verificationData) {
            // 还没有获取到图形验证码
            String errorMessage = context.getResources().getString(R.string.d_verification_code_get_error);
            errorView.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);
        } else if (StringUtils2.isNullOrEmpty(VerificationDialog.verificationData.code)) {
            // 用户没有输入验证码
            String errorMessage = context.getResources().getString(R.string.d_verification_code_empty);
            errorView.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏错误信息
            errorView.setVisibility(View.GONE);
            // 向服务器提交图形验证码，请求发送短信验证码
            VerificationDialog.sendSmsVerifyCode(VerificationDialog.verificationData, validateError,new ConfirmResultCallback(this));
        }
    }
}
