/*
 * Provides login with a phone number and an SMS code, plus QQ, Weibo and WeChat buttons and a
 * navigation-bar link to the account-login screen. The destination after login (class name, intent
 * action, extras) is reread from the current intent on each onResume, and onNewIntent swaps in the
 * new intent first. A successful login calls openTargetActivity, returns RESULT_OK and finishes.
 * When the phone login reports that a password must be set, handleLoginResult takes over and shows
 * a dialog once per user id. The loading view is dismissed on resume, on back, and on stop while a
 * WeChat login is pending.
 */
package cn.valmevex.mydoctor.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 登录页
 */
public class LoginActivity extends BaseSMSSendActivity implements View.OnClickListener {

    //onNewIntent 中接受 跳转指定 activity
    private String targetClassName;
    /**
     * This is the destination action. It is used only when targetClassName is empty, and the
     * account-login link forwards it as an extra.
     */
    private String targetIntentAction;
    /**
     * Set to true by onNeedSetPassword so that a later onLoginSuccess from the same phone login
     * does not open the target and finish a second time. loginByPhone resets it to false at the
     * start of each attempt.
     */
    private boolean loginHandled;
    /**
     * Holds all extras of the launching intent, including the key_target_key and
     * target_intent_action_key entries. applyTargetToIntent copies them onto each intent it
     * completes.
     */
    private Bundle targetExtras;

    /**
     * Set only by the WeChat button. onStop dismisses the loading view once and clears the flag if
     * the activity stops while this flag is set.
     */
    private boolean thirdPartyPending = false;
    /**
     * One callback is shared by all three platforms. Its onNeedSetPassword is empty, so
     * third-party logins never reach handleLoginResult.
     */
    private UserLoginUtils.LoginListener thirdPartyCallback;

    /**
     * Holds the time in milliseconds of the last accepted WeChat click. onAuthFailed resets it to
     * 0 so that an immediate retry is accepted.
     */
    private long lastClickTime = 0;

    //设置三方登录图标
    private ImageButton qqLoginButton;
    private ImageButton sinaLoginButton;
    private ImageButton weixinLoginButton;

    @Override
    protected int getLayoutId() {
        return R.layout.a_login;
    }

    /**
     * Called from onResume before super.onResume. When an extra is missing, the field is simply
     * set to null.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            targetClassName = intent.getStringExtra("key_target_key");
            targetIntentAction = intent.getStringExtra("target_intent_action_key");
            targetExtras = intent.getExtras();
        }
    }

    @Override
    protected void initLoginUtils() {
        // Times the base initialisation and logs the cost in milliseconds.
        long start = System.currentTimeMillis();
        super.initLoginUtils();
        LogUtils.warn("BaseUserActivity", " Login super initUserLoginUtils cost " + (System.currentTimeMillis() - start));

        thirdPartyCallback = new UserLoginUtils.LoginListener() {
            @Override
            public void onLoginSuccess() {
                dismissLoading();
                openTargetActivity();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFailed() {
                dismissLoading();
            }

            @Override
            public void onAuthFailed() {
                lastClickTime = 0;
                dismissLoading();
            }

            @Override
            public void onLoginFailed(String message) {
                showError(message);
            }

            @Override
            public void onNeedSetPassword(YGUser user) {
            }
        };
    }

    @Override
    protected void initData() {
        super.initData();
        // initListeners2 registers this activity on these buttons, so the fields must already be
        // set when it runs.
        qqLoginButton = (ImageButton) findViewById(R.id.qq_login);
        sinaLoginButton = (ImageButton) findViewById(R.id.sina_login);
        weixinLoginButton = (ImageButton) findViewById(R.id.weixin_login);
    }


    @Override
    protected void initListeners2() {
        super.initListeners2();
        qqLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
    }


    @Override
    protected void loadDefaults() {
        titleView.setText(getString(R.string.a_phone_login_title));
        phoneInput.setHint(getString(R.string.a_login_phone_et_hint));
        accountInput.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        resetPasswordInput.setVisibility(View.GONE);
        confirmButton.setText(getString(R.string.login_btn_text));
    }

    @Override
    protected void initSubViews() {
        navigationBar.setRightText(getString(R.string.a_login_nav_right),
                getResources().getColor(R.color.a_login_nav_bar));

        navigationBar.setRightLabelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // With a class name set, only that name is forwarded, under the AccountLogin
                // action. Otherwise applyTargetToIntent(intent, true) sets the same action and
                // forwards targetIntentAction and all the stored extras.
                if (!StringUtils2.isNullOrEmpty(targetClassName)) {
                    intent.setAction("cn.valmevex.mydoctor.intent.action.user.AccountLogin");
                    intent.putExtra("key_target_key", targetClassName);
                } else {
                    applyTargetToIntent(intent, true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.activity_account_login_in, R.anim.activity_login_out);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch handles only the three platform buttons. Other view ids fall through and are
        // left to super.onClick.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.qq_login:
                loginUtils.initQqPlatform();
                // Each platform follows the same steps: initialise that platform, remove stored
                // accounts, then show loading and start the login with the platform key only if
                // the online check passes.
                loginUtils.removeAllAccounts();
                if (PermissionUtils.checkOnlineOrWarn()) {
                    showLoading();
                    loginUtils.loginThirdParty("thirdAccountQQ", thirdPartyCallback);
                }
                break;
            case R.id.sina_login:
                loginUtils.initWeiboPlatform();
                loginUtils.removeAllAccounts();
                if (PermissionUtils.checkOnlineOrWarn()) {
                    showLoading();
                    loginUtils.loginThirdParty("thirdAccountSINA", thirdPartyCallback);
                }
                break;
            case R.id.weixin_login:
                // Example: an accepted click at 10000 ms sets lastClickTime. A click at 11500 ms
                // is ignored because 1500 is less than 2000, and a click at 12100 ms is accepted.
                // Only WeChat is debounced this way.
                if (System.currentTimeMillis() - lastClickTime < 2 * 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                loginUtils.initWechatPlatform();
                loginUtils.removeAllAccounts();
                if (PermissionUtils.checkOnlineOrWarn()) {
                    showLoading();
                    thirdPartyPending = true;
                    loginUtils.loginThirdParty("thirdAccountWeChat", thirdPartyCallback);
                }
                break;
        }
    }


    @Override
    protected void onSubmit() {
        boolean isReady = loadCurrentUser();
        if (isReady) {
            showLoading();
            loginByPhone();
        }
    }

    @Override
    public boolean loadCurrentUser() {
        String userAccount = EditTextUtils.getTrimmedText(phoneInput);
        // The && chain stops at the first false, so the network check runs only when both fields
        // pass.
        String verificationCode = EditTextUtils.getTrimmedText(codeInput);

        // 验证码登录
        return UserLoginUtils.checkAccount(userAccount)
                && UserLoginUtils.checkVerifyCode(verificationCode)
                && PermissionUtils.checkOnlineOrWarn(); // 校验网络
    }

    /**
     * 手机登录。
     */
    public void loginByPhone() {
        //获取手机号和验证码
        String account = EditTextUtils.getTrimmedText(phoneInput);
        String verificationCode = EditTextUtils.getTrimmedText(codeInput);

        // Cleared before each request so that a flag left over from an earlier attempt cannot
        // block this login's navigation.
        loginHandled = false;
        loginUtils.loginByPhone(account, verificationCode, new UserLoginUtils.LoginListener() {
            @Override
            public void onLoginSuccess() {
                hideSoftKeyboard(); // 隐藏软键盘
                // When onNeedSetPassword has already run for this login, handleLoginResult is
                // responsible for finishing, so the target is not opened here.
                dismissLoading();

                //验证码登录
                if (!loginHandled) {
                    openTargetActivity(); // 准备跳转
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onRequestFailed() {
                dismissLoading();
            }

            @Override
            public void onAuthFailed() {
                dismissLoading();
            }

            @Override
            public void onLoginFailed(String message) {
                showError(message);
            }

            @Override
            public void onNeedSetPassword(YGUser user) {
                // Clearing the class name means any later openTargetActivity call cannot open a
                // class-based target.
                targetClassName = null;
                loginHandled = true;
                handleLoginResult(user);
            }
        });
    }

    private void handleLoginResult(YGUser user) {
         // With no user, the screen finishes with RESULT_OK and no dialog is shown.
         if (user == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // The flag is stored under the key user.id. Example: the first login for an id reads
        // false, shows the dialog and writes true; the next login with that id reads true and
        // finishes straight away. The flag is written right after the dialog is shown, not when a
        // button is pressed.
        String flag = SpUtils.getConfigBoolean(context, user.id, false) + "";
        if (!Boolean.valueOf(flag)) {

            String message = getString(R.string.a_quick_login_without_passport_dialog_context);
            String rightTxt = getString(R.string.a_quick_login_without_passport_dialog_submit);
            DialogHelper.showOrdinaryDialog(context, "" , message, "", rightTxt, false, new DialogHelper.ActionListener() {
                @Override
                public void onAction(int which) {
                    // Only which == 1 finishes the screen. Any other value leaves it open.
                    switch (which) {
                        case 1: {
                            setResult(RESULT_OK);
                            finish();
                            break;
                        }
                    }
                }
            });

            SpUtils.putConfigBoolean(context, user.id, true);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 根据传进来的 targetClassName 跳转到指定的页面
     */
    private void openTargetActivity() {
        // A class name takes precedence over the action. If Class.forName fails, nothing is
        // opened, but the name is still cleared.
        if (!StringUtils2.isNullOrEmpty(targetClassName)) {
            Class targetClazz = null;
            try {
                targetClazz = Class.forName(targetClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (null != targetClazz) {
                Intent intent = new Intent(LoginActivity.this, targetClazz);
                // Passing false also sets targetIntentAction as the intent's action when that
                // action is non-empty, alongside the explicit class.
                applyTargetToIntent(intent, false);
                startActivity(intent);
            }
            targetClassName = null;
        } else if (!StringUtils2.isNullOrEmpty(targetIntentAction)) {
            Intent intent = new Intent();
            applyTargetToIntent(intent, false);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        LogUtils.warn("BaseUserActivity", " LoginActivity onResume at " + System.currentTimeMillis());

        // Reading the extras here, rather than only once at creation, picks up an intent set by
        // onNewIntent.
        readIntentExtras();
        super.onResume();

        dismissLoading();

        LogUtils.warn("BaseUserActivity", " LoginActivity onResume at " + System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the action to "" and drops the extras. targetClassName is not touched here.
        clearIntentState();
    }

    @Override
    protected void onStop() {
        if (thirdPartyPending) {
            dismissLoading();
            thirdPartyPending = false;
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        dismissLoading();

        // When SplashManager reports isHasGoAds, resumeJump runs before the default back handling.
        if (SplashManager.getInstance().isHasGoAds()) {
            SplashManager.getInstance().resumeJump(context);
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's intent so that the next onResume reads this intent's target.
        setIntent(intent);
    }

    private void clearIntentState() {
        targetIntentAction = "";
        targetExtras = null;
    }

    /**
     * For account login, sets the AccountLogin action and passes targetIntentAction on as an
     * extra. Otherwise uses targetIntentAction as the action, and returns with nothing added when
     * both the action and the class name are empty. Example: false, empty action, class "x": no
     * action is set, but the category and extras are still added.
     */
    private void applyTargetToIntent(Intent intent, boolean forAccountLogin) {
        if (null == intent) {
            return;
        }
        if (forAccountLogin) {
            intent.setAction("cn.valmevex.mydoctor.intent.action.user.AccountLogin");
            if (!StringUtils2.isNullOrEmpty(targetIntentAction)) {
                intent.putExtra("target_intent_action_key", targetIntentAction);
            }
        } else {
            if (!StringUtils2.isNullOrEmpty(targetIntentAction)) {
                intent.setAction(targetIntentAction);
            } else if (StringUtils2.isNullOrEmpty(targetClassName)) {
                return;
            }
        }
        //默认
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (null != targetExtras) {
            intent.putExtras(targetExtras);
        }
    }
}
