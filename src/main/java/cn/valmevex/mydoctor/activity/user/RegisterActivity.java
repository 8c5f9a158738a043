/*
 * Runs phone-number sign-up on top of the inherited SMS-code screen, reusing its phone, password,
 * code and confirm fields and hiding the account and reset-password inputs. Sending a code first
 * asks the server whether the phone is already registered: a new number goes on to sendSmsCode,
 * and a known one gets a dialog that can move the user to login. Submitting runs local checks in a
 * fixed order (network, account, phone format, code, password) and only then calls
 * registerAccount, whose success closes the screen. The nav bar's left label closes the page and
 * its right label opens login.
 */
package cn.valmevex.mydoctor.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.SettingLegalActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseSMSSendActivity {

    /**
     * Link to the user agreement, assigned in initData and wired in initListeners2, so initData
     * must have run first or setOnClickListener would hit null.
     */
    private TextView userAgreementView;

    @Override
    protected int getLayoutId() {
        return R.layout.a_register;
    }

    @Override
    protected void initData() {
        super.initData();
        userAgreementView = (TextView) findViewById(R.id.tv_user_agreement);
    }

    @Override
    protected void initListeners2() {
        super.initListeners2();
        // Clicks go to this activity's onClick, which lets the base class handle its own buttons
        // before checking for the agreement link.
        userAgreementView.setOnClickListener(this);
    }

    @Override
    protected void initNavBar() {
        navigationBar.setLeftLabelWithColor(getString(R.string.a_register_nav_left), getResources().getColor(R.color.a_login_nav_bar));
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

    @Override
    protected void initSubViews() {
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_login));
        navigationBar.setRightLabelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.navigateTo(LoginActivity.class);
            }
        });
    }

    @Override
    protected void loadDefaults() {
        titleView.setText(getString(R.string.nav_title_register));
        phoneInput.setHint(getString(R.string.a_register_phone_num_hint));
        // Registration needs only phone, password and code, so these fields are GONE rather than
        // INVISIBLE and take no space in the layout.
        accountInput.setVisibility(View.GONE);
        resetPasswordInput.setVisibility(View.GONE);
        confirmButton.setText(context.getResources().getString(R.string.a_register_complete));
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for the shared buttons; the switch adds only the agreement
        // case, and any other id is left to the base.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_user_agreement: // 用户协议
                startActivity(new Intent(context, SettingLegalActivity.class));
                break;
        }
    }

    @Override
    protected void onSubmit() {
        String phone = EditTextUtils.getTrimmedText(phoneInput);
        String password = EditTextUtils.getTrimmedText(passwordInput);
        String verifyCode = EditTextUtils.getTrimmedText(codeInput);

        // Each failing branch ends the chain. When checkAccount, checkVerifyCode or checkPassword
        // returns false, this method shows no message of its own.
        if (!PermissionUtils.isOnline()) {
            showError(getString(R.string.user_please_check_network));
        } else if (UserLoginUtils.checkAccount(phone)) {
            if (!StringUtils2.isPhoneNumber(phone)) {
                showError(getString(R.string.user_phone_number_is_wrong));
            } else {
                // The && short-circuits, so checkPassword is not consulted when the code check
                // fails.
                if (UserLoginUtils.checkVerifyCode(verifyCode) && UserLoginUtils.checkPassword(password)) {
                    // A second connectivity check right before the request, through a helper that
                    // can warn on its own.
                    if (PermissionUtils.checkOnlineOrWarn()) {
                        registerAccount(phone, password, verifyCode);
                    }
                }
            }
        }
    }

    @Override
    protected void doSendCode(final String phone) {
        // The existence check decides whether a code is sent at all: only onAccountNotExisted
        // reaches sendSmsCode, so an existing phone, a failed check or an error leaves no code
        // sent.
        loginUtils.checkAccountExists(phone, new UserLoginUtils.ExistListener() {

            @Override
            public void onAccountExisted() {
                showError(getString(R.string.user_register_phone_exist));
                String content = getString(R.string.a_register_has_registered_context);
                String cancel = getString(R.string.a_register_has_registered_cancel);
                String submit = getString(R.string.a_register_has_registered_submit);
                DialogHelper.showOrdinaryDialog(RegisterActivity.this.context, "", content, cancel,
                        submit, true, new DialogHelper.ActionListener() {

                            @Override
                            public void onAction(int action) {
                                // Only action 1 is handled; any other action does nothing here.
                                switch (action) {
                                    case 1:
                                        // Every AccountLoginActivity still in the application's
                                        // activity list is finished before LoginActivity opens, so
                                        // an older login page is not kept under the new one.
                                        List<Activity> list = ValmevexApplication.getInstance().getActivities();
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i) instanceof AccountLoginActivity) {
                                                list.get(i).finish();
                                            }
                                        }
                                        navigateTo(LoginActivity.class);
                                        // Finishing this page as well means going back from login
                                        // does not return to registration.
                                        finish();
                                        break;
                                }
                            }

                        });
            }

            @Override
            public void onAccountNotExisted() {
                // Clears an earlier "phone exists" error before the code is sent.
                hideError();
                sendSmsCode(phone);
            }

            @Override
            public void onExistCheckFailed() {

            }

            @Override
            public void onExistCheckError(String error) {
                showError(error);
            }
        });
    }

    private void registerAccount(String phone, String password,
                                 String verifyCode) {
        // Success dismisses the loading indicator and closes the page; a request failure only
        // dismisses the indicator; an error string is shown in the error view.
        loginUtils.register(phone, password, verifyCode, new UserLoginUtils.RegisterListener() {

            @Override
            public void onRegisterSuccess() {
                dismissLoading();
                finish();
            }

            @Override
            public void onRegisterRequestFailed() {
                dismissLoading();
            }

            @Override
            public void onRegisterError(String error) {
                showError(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
