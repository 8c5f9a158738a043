/*
 * Account-and-password login screen built on BaseUserActivity's shared inputs: it hides the phone,
 * code and reset fields, checks the account and password, and logs in through UserLoginUtils, with
 * WeChat, QQ and Weibo buttons using one shared listener. A successful login opens a follow-up
 * screen, named either by a class name ("key_target_key") or an intent action
 * ("target_intent_action_key"), forwards the launch extras to it, then finishes with RESULT_OK.
 * The launch extras are re-read on every onResume, and onNewIntent replaces the stored intent, so
 * a new target takes effect at the next resume.
 */
package cn.valmevex.mydoctor.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class AccountLoginActivity extends BaseUserActivity {

    private TextView registerView, forgetView;
    private ImageButton qqLoginButton, sinaLoginButton, weixinLoginButton;

    /**
     * All extras of the launching intent, copied into every intent built by fillLoginIntent;
     * resetLoginState drops them on destroy.
     */
    private Bundle extras;
    /**
     * Fully qualified class name of the screen to open after login; it takes priority over
     * targetAction.
     */
    private String targetKey;
    private String targetAction;

    private UserLoginUtils.LoginListener loginCallback;

    /**
     * Set only by the WeChat path, so that onStop hides the loading dialog if the screen is
     * stopped while that login is still pending.
     */
    private boolean loginPending = false;
    /**
     * Time of the last accepted WeChat tap, used for a 2000 ms debounce; only the WeChat case
     * checks it.
     */
    private long lastClickTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.a_account_login;
    }

    /**
     * Called on every resume: a "phoneNumber" extra prefills the account field, and the two target
     * extras overwrite the fields even when they are absent, setting them to null.
     */
    protected void readIntentExtras() {
        Intent data = getIntent();
        if (data != null) {
            String number = data.getStringExtra("phoneNumber");
            if (!StringUtils2.isNullOrEmpty(number)) {
                accountInput.setText(number);
            }

            targetKey = data.getStringExtra("key_target_key");
            targetAction = data.getStringExtra("target_intent_action_key");
            extras = data.getExtras();
        }
        StringUtils2.addNoSpaceFilter(passwordInput);
    }

    @Override
    protected void initSubViews() {
        final AccountLoginActivity activity = this;

        // The right label switches to the other login screen with a transition animation and
        // closes this one.
        navigationBar.setRightText(getString(R.string.a_account_login_nav_right), getResources().getColor(R.color.a_login_nav_bar));
        navigationBar.setRightLabelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateToLogin();
                activity.overridePendingTransition(R.anim.activity_login_in, R.anim.activity_account_login_out);
                activity.finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        registerView = (TextView) findViewById(R.id.tv_register);
        forgetView = (TextView) findViewById(R.id.tv_forget);
        qqLoginButton = (ImageButton) findViewById(R.id.qq_login);
        sinaLoginButton = (ImageButton) findViewById(R.id.sina_login);
        weixinLoginButton = (ImageButton) findViewById(R.id.weixin_login);
    }

    @Override
    protected void loadDefaults() {
        titleView.setText(getString(R.string.a_account_login_title));
        phoneInput.setVisibility(View.GONE);
        accountInput.setHint(R.string.login_account_hint);
        passwordInput.setHint(R.string.login_password_hint);
        passwordToggle.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        resetPasswordInput.setVisibility(View.GONE);
        confirmButton.setText(getString(R.string.login_btn_text));
    }

    @Override
    protected void initListeners2() {
        super.initListeners2();
        registerView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
    }

    @Override
    protected void initLoginUtils() {
        super.initLoginUtils();
        final AccountLoginActivity activity = this;
        // One listener serves all three third-party logins; its success path matches the password
        // path except that it does not hide the soft keyboard.
        loginCallback = new UserLoginUtils.LoginListener() {
            @Override
            public void onLoginSuccess() {
                activity.dismissLoading();
                activity.openTargetActivity();
                activity.setResult(RESULT_OK);
                activity.finish();
            }

            @Override
            public void onRequestFailed() {
                activity.dismissLoading();
            }

            @Override
            public void onAuthFailed() {
                // Zeroing the timestamp lets the user retry WeChat at once instead of waiting out
                // the 2000 ms window.
                lastClickTime = 0;
                activity.dismissLoading();
            }

            @Override
            public void onLoginFailed(String message) {
                activity.showError(message);
            }

            @Override
            public void onNeedSetPassword(YGUser response) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_register:
                startActivity(new Intent(this.context, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this.context, ForgetPwdActivity.class));
                break;
            case R.id.weixin_login:
                // Example: an accepted tap at t=10000 ms means a tap at 11500 (1500 < 2000) is
                // ignored, while a tap at 12100 goes through.
                if ((System.currentTimeMillis() - lastClickTime) < 2000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Each provider first selects its platform and clears stored accounts; the loading
                // dialog appears and the login starts only when the connectivity check passes.
                loginUtils.initWechatPlatform();
                loginUtils.removeAllAccounts();
                if (PermissionUtils.checkOnlineOrWarn()) {
                    showLoading();
                    loginPending = true;
                    loginUtils.loginThirdParty("thirdAccountWeChat", loginCallback);
                }
                break;
            case R.id.qq_login:
                loginUtils.initQqPlatform();
                loginUtils.removeAllAccounts();
                if (PermissionUtils.checkOnlineOrWarn()) {
                    showLoading();
                    loginUtils.loginThirdParty("thirdAccountQQ", loginCallback);
                }
                break;
            case R.id.sina_login:
                loginUtils.initWeiboPlatform();
                loginUtils.removeAllAccounts();
                if (PermissionUtils.checkOnlineOrWarn()) {
                    showLoading();
                    loginUtils.loginThirdParty("thirdAccountSINA", loginCallback);
                }
                break;
        }
    }

    @Override
    protected void onSubmit() {
        if (loadCurrentUser()) {
            showLoading();
            submitLogin();
        }
    }

    @Override
    public boolean loadCurrentUser() {
        String account = EditTextUtils.getEncodedText(accountInput, null);
        String password = EditTextUtils.getTrimmedText(passwordInput);

        // The && chain stops at the first failing check, so the connectivity warning appears only
        // when the account and password have already passed.
        return UserLoginUtils.checkAccount(account) &&
                UserLoginUtils.checkPassword(password) &&
                UserLoginUtils.checkPasswordChars(password) &&
                PermissionUtils.checkOnlineOrWarn();
    }

    /**
     * Reads the inputs again itself, the same way loadCurrentUser reads them; a "need set
     * password" response opens the no-password dialog instead of finishing.
     */
    public void submitLogin() {
        final AccountLoginActivity activity = this;

        String account = EditTextUtils.getEncodedText(accountInput, null);
        String password = EditTextUtils.getTrimmedText(passwordInput);

        loginUtils.loginByPassword(account, password, new UserLoginUtils.LoginListener() {
            @Override
            public void onLoginSuccess() {
                activity.hideSoftKeyboard();
                activity.dismissLoading();
                activity.openTargetActivity();
                activity.setResult(RESULT_OK);
                activity.finish();
            }

            @Override
            public void onRequestFailed() {
                activity.dismissLoading();
            }

            @Override
            public void onAuthFailed() {
                activity.dismissLoading();
            }

            @Override
            public void onLoginFailed(String message) {
                activity.showError(message);
            }

            @Override
            public void onNeedSetPassword(YGUser result) {
                activity.showNoPassportDialog();
            }
        });
    }

    /**
     * Two-button dialog that cannot be cancelled (false); action 1 opens the other login screen
     * and closes this one, and any other value does nothing here.
     */
    private void showNoPassportDialog() {
        final AccountLoginActivity activity = this;

        String content = getString(R.string.a_account_login_without_passport_dialog_context);
        String leftAction = getString(R.string.a_account_login_without_passport_dialog_cancel);
        String rightAction = getString(R.string.a_account_login_without_passport_dialog_submit);
        DialogHelper.showOrdinaryDialog(context, "", content, leftAction, rightAction, false,
            new DialogHelper.ActionListener() {
                @Override
                public void onAction(int which) {
                    switch (which) {
                        case 1:
                            activity.navigateToLogin();
                            activity.finish();
                            break;
                        default:
                            break;
                    }
                }
            });
    }

    /**
     * With a class-name target only that key travels with the Login action, so the launch extras
     * are not forwarded; otherwise fillLoginIntent (toLogin true) sets the action and passes on
     * targetAction and the extras.
     */
    @Override
    protected void navigateToLogin() {
        Intent intent = new Intent();
        if (!StringUtils2.isNullOrEmpty(targetKey)) {
            intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
            intent.putExtra("key_target_key", targetKey);
        } else {
            fillLoginIntent(intent, true);
        }
        startActivity(intent);
    }

    /**
     * The class-name target wins over the action; if Class.forName fails the error is printed and
     * nothing opens, and targetKey is cleared either way.
     */
    private void openTargetActivity() {
        if (!StringUtils2.isNullOrEmpty(targetKey)) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(targetKey);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (clazz != null) {
                Intent intent = new Intent(this, clazz);

                fillLoginIntent(intent, false);
                startActivity(intent);
            }
            targetKey = null;
        } else if (!StringUtils2.isNullOrEmpty(targetAction)) {
            Intent intent = new Intent();

            // With targetKey empty and targetAction set, fillLoginIntent uses targetAction as the
            // intent's action.
            fillLoginIntent(intent, false);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // The extras are re-read before super.onResume, and dismissLoading afterwards clears any
        // dialog left from before the screen was paused.
        readIntentExtras();
        super.onResume();
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetLoginState();
    }

    @Override
    protected void onStop() {
        if (loginPending) {
            dismissLoading();
            loginPending = false;
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        dismissLoading();
        // When SplashManager reports isHasGoAds, resumeJump runs with the context before the
        // default back handling closes the screen.
        if (SplashManager.getInstance().isHasGoAds()) {
            SplashManager.getInstance().resumeJump(context);
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets getIntent in readIntentExtras return the new extras at
        // the next resume.
        setIntent(intent);
    }

    private void resetLoginState() {
        targetAction = "";
        extras = null;
    }

    /**
     * Example: toLogin false, an empty action and targetKey "a.B" leaves the action unset but
     * still adds the category and extras to the class intent; with both targets empty the intent
     * is returned untouched, and a null intent is ignored.
     */
    private void fillLoginIntent(Intent intent, boolean toLogin) {
        if (intent == null) return ;

        if (toLogin) {
            intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
            if (!StringUtils2.isNullOrEmpty(targetAction)) {
                intent.putExtra("target_intent_action_key", targetAction);
            }
        } else if (!StringUtils2.isNullOrEmpty(targetAction)) {
            intent.setAction(targetAction);
        } else if (StringUtils2.isNullOrEmpty(targetKey)) {
            //no target do nothing
            return ;
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // add extras
        if (extras != null) {
            // getExtras holds every launch extra, including "phoneNumber" and both target keys, so
            // these are forwarded too.
            intent.putExtras(extras);
        }
    }

}
