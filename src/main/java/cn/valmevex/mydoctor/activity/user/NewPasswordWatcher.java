package cn.valmevex.mydoctor.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.valmevex.mydoctor.R;

/**
 * ChangePwdActivity 新密码输入框的监听：确认密码已填写时，两次输入不一致就提示，一致则隐藏提示。
 */
class NewPasswordWatcher implements TextWatcher {

    private final ChangePwdActivity activity;

    NewPasswordWatcher(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String confirmPwd = activity.confirmEdit.getText().toString();
        // 确认密码还没有填写时不比较
        if (confirmPwd.length() == 0 || s.toString().equals(confirmPwd)) {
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
