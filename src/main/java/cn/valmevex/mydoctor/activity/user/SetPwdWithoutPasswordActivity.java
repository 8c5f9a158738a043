package cn.valmevex.mydoctor.activity.user;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.utils.UserSession;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 设置密码：验证码快捷登录注册、还没有密码的账号（noPassword）在个人资料里点“修改密码”进入。
 * 手机号由 "phoneNum" 传入，用短信验证码为该手机号设置密码（/auth/local/resetPassword），
 * 成功后当前登录用户不再是无密码账号。
 */
public class SetPwdWithoutPasswordActivity extends BaseSMSSendActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.a_reset_pwd;
    }

    @Override
    protected void loadDefaults() {
        titleView.setText(getString(R.string.nav_title_set_pwd));
        accountInput.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        // 手机号就是当前账号绑定的号码，不可修改
        String phone = getIntent().getStringExtra("phoneNum");
        if (!StringUtils2.isNullOrEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setEnabled(false);
        } else {
            phoneInput.setHint(getString(R.string.a_login_phone_et_hint));
        }
        confirmButton.setText(getString(R.string.a_set_pwd_confirm));
    }

    @Override
    protected void onSubmit() {
        String phone = EditTextUtils.getTrimmedText(phoneInput);
        String password = EditTextUtils.getTrimmedText(resetPasswordInput);
        String verifyCode = EditTextUtils.getTrimmedText(codeInput);

        if (!PermissionUtils.isOnline()) {
            showError(getString(R.string.user_please_check_network));
        } else if (UserLoginUtils.checkAccount(phone)) {
            if (!StringUtils2.isPhoneNumber(phone)) {
                showError(getString(R.string.user_phone_number_is_wrong));
            } else if (UserLoginUtils.checkPassword(password)
                    && UserLoginUtils.checkPasswordChars(password)
                    && UserLoginUtils.checkVerifyCode(verifyCode)) {
                showLoading();
                setPassword(phone, password, verifyCode);
            }
        }
    }

    private void setPassword(String phone, String password, String verifyCode) {
        loginUtils.resetPassword(phone, password, verifyCode, new UserLoginUtils.ResetPasswordListener() {
            @Override
            public void onResetSuccess() {
                dismissLoading();
            }

            @Override
            public void onResetUser(YGUser user) {
                dismissLoading();
                // 保留当前登录会话，只记下账号已经有密码
                if (loadCurrentUser()) {
                    currentUser.noPassword = false;
                    UserSession.saveUser(currentUser);
                }
                ToastUtils.showSuccessToast(context, getString(R.string.user_set_pwd_success));
                hideSoftKeyboard();
                finish();
            }

            @Override
            public void onResetError(String message) {
                dismissLoading();
                showError(message);
            }
        });
    }
}
