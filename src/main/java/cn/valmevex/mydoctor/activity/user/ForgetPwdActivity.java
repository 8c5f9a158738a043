/*
 * Turns the shared SMS-code screen into a password-reset form. The account field and the password
 * layout are hidden, and the title and button are relabelled. Sending a code first asks loginUtils
 * whether the phone is registered, and sends the SMS only if it is. Submitting runs a series of
 * checks in turn (network, account, phone pattern, password rules, code) before calling
 * resetPassword. A reset that returns a user shows a success toast, opens AccountLoginActivity
 * with that user's phone number, and finishes this screen.
 */
package cn.valmevex.mydoctor.activity.user;

import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

public class ForgetPwdActivity extends BaseSMSSendActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.a_reset_pwd;
    }

    @Override
    protected void loadDefaults() {
        titleView.setText(getString(R.string.nav_title_forget_pwd));
        accountInput.setVisibility(View.GONE);
        phoneInput.setHint(getString(R.string.a_login_phone_et_hint));
        passwordLayout.setVisibility(View.GONE);
        confirmButton.setText(getString(R.string.a_forget_pwd_confirm));
    }

    @Override
    protected void doSendCode(final String phone) {
        // The SMS is sent only from onAccountExisted. An unregistered number shows an error
        // instead, and no code is sent.
        loginUtils.checkAccountExists(phone, new UserLoginUtils.ExistListener() {
            @Override
            public void onAccountExisted() {
                sendSmsCode(phone);
            }

            @Override
            public void onAccountNotExisted() {
                showError(getString(R.string.user_phone_unregister));
            }

            @Override
            public void onExistCheckFailed() {
            }

            @Override
            public void onExistCheckError(String message) {
                showError(message);
            }
        });
    }

    @Override
    protected void onSubmit() {
        String account = EditTextUtils.getTrimmedText(phoneInput);
        String password = EditTextUtils.getTrimmedText(resetPasswordInput);
        String verifyCode = EditTextUtils.getTrimmedText(codeInput);

        // With no network, none of the field checks run. If checkAccount returns false, this
        // method shows nothing itself. The three password and code checks are joined with &&, so
        // the later ones are skipped after the first one that returns false.
        if (!PermissionUtils.isOnline()) {
            showError(getString(R.string.user_please_check_network));
        } else if (UserLoginUtils.checkAccount(account)) {
            if (!StringUtils2.isPhoneNumber(account)) { // 校验是否是手机号
                showError(getString(R.string.user_phone_number_is_wrong));
            } else if (UserLoginUtils.checkPassword(password)
                    && UserLoginUtils.checkPasswordChars(password)
                    && UserLoginUtils.checkVerifyCode(verifyCode)) {
                resetPassword(account, password, verifyCode);
            }
        }
    }

    protected void resetPassword(String phone, String password, String veroifyCode) {
        loginUtils.resetPassword(phone, password, veroifyCode, new UserLoginUtils.ResetPasswordListener() {
            @Override
            public void onResetSuccess() {
                // This callback only hides the loading view. The toast, navigation and finish all
                // happen in onResetUser.
                dismissLoading();
            }

            @Override
            public void onResetUser(YGUser user) {
                ToastUtils.showSuccessToast(context, ForgetPwdActivity.this.context.getResources().getString(R.string.user_password_reset_success));

                String phoneNumber = user.phoneNumber;
                Intent intent = new Intent(context, AccountLoginActivity.class);
                // Prefixing with "" means the extra is always stored as a String, even when
                // phoneNumber is null.
                intent.putExtra("phoneNumber", "" + phoneNumber);
                startActivity(intent);

                // The keyboard is hidden before finish so that it does not stay up over the login
                // screen that was just started.
                hideSoftKeyboard();
                finish();
            }

            @Override
            public void onResetError(String message) {
                showError(message);
            }
        });
    }
}
