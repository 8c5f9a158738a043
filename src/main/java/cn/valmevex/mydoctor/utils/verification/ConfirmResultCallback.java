/*
 * Handles the server's answer to an SMS code request made from ConfirmClickListener. It reaches
 * the dialog's views and settings through that listener's fields.
 */
package cn.valmevex.mydoctor.utils.verification;

import android.view.View;

class ConfirmResultCallback implements VerificationDialog.SmsCallback {
    ConfirmResultCallback(ConfirmClickListener confirmClickListener) {
        this.confirmListener = confirmClickListener;
    }
    final ConfirmClickListener confirmListener;

    @Override
    public void onSuccess() {
        confirmListener.dialog.dismiss();
        confirmListener.confirmCallback.onConfirm();
        confirmListener.errorView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String errorMessage) {
        // 提示验证码错误
        confirmListener.errorView.setText(errorMessage);
        confirmListener.errorView.setVisibility(View.VISIBLE);
        // 清除已输入的验证码
        confirmListener.text.setText("");
        // 重新请求验证码
        VerificationDialog.fetchVerificationCode(confirmListener.key, confirmListener.key, VerificationDialog.imageWidth,
                VerificationDialog.imageHeight, confirmListener.errorMessage, VerificationDialog.imageCallback);

    }
}
