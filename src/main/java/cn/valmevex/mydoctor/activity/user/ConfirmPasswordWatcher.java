package cn.valmevex.mydoctor.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.valmevex.mydoctor.R;

/**
 * ChangePwdActivity 确认密码输入框的监听：新密码为空时提示先输入新密码，两次输入不一致时提示，
 * 一致则隐藏提示。
 */
class ConfirmPasswordWatcher implements TextWatcher {

    private final ChangePwdActivity activity;

    ConfirmPasswordWatcher(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newPwd = activity.newPasswordEdit.getText().toString();
        if (newPwd.length() == 0) {
            activity.errorLayout.setVisibility(View.VISIBLE);
            activity.errorText.setText(activity.getResources().getString(R.string.err_empty_password));
        } else if (s.toString().equals(newPwd)) {
            activity.errorLayout.setVisibility(View.GONE);
        } else {
            activity.errorLayout.setVisibility(View.VISIBLE);
            activity.errorText.setText(activity.getResources().getString(R.string.password_not_matched));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
