/*
 * Final step of a password reset: the user enters a new password twice, and the phone number and
 * verification code arrive as intent extras. On submit the password must be 6 to 16 characters,
 * must match the confirmation, and the device must be connected. The first failure shows its text
 * in the message view and returns. When all checks pass, a request to the reset endpoint is built
 * from a map holding the phone number, password, code and SMS service, and a loading indicator is
 * shown.
 */
package cn.valmevex.mydoctor.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.ValidationUtils;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.net.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdCompleteActivity extends BaseActivity implements View.OnClickListener {

    private EditText newPasswordEdit;
    private EditText confirmEdit;
    private Button submitButton;

    private TextView messageText;

    private String phoneNumber;
    private String verCode;

    private String password;
    private String confirmPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.forget_pwd_complete_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViews must come first, since initFields sets up the edit texts it finds; initTitle
        // reads the context that initFields assigns.
        findViews();
        initFields();
        initTitle();
        setListeners();

    }

    private void setListeners() {

        submitButton.setOnClickListener(this);

    }

    private void findViews() {
        newPasswordEdit = (EditText) findViewById(R.id.NewPasswordEditTextInForgetPwdCompleteActivity);
        confirmEdit = (EditText) findViewById(R.id.ConfirmPasswordEditTextInForgetPwdCompleteActivity);
        submitButton = (Button) findViewById(R.id.SubmitButtonInForgetPwdCompleteActivity);
        messageText = (TextView) findViewById(R.id.MessageText);
    }

    private void initTitle() {
        navigationBar.setTitle(context.getResources().getString(R.string.forget_pwd));
        navigationBar.showLeftArrow();
    }


    private void initFields() {
        context = this;

        ValidationUtils.setupPasswordInput(newPasswordEdit);
        ValidationUtils.setupPasswordInput(confirmEdit);

        // getStringExtra returns null when an extra is absent, and that null would go into the
        // request map unchanged.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        verCode = getIntent().getStringExtra("verCode");
    }

    @Override
    public void onClick(View view) {

        // Both fields are read on every click, before the clicked view is checked, and are kept in
        // fields for resetPassword to use.
        password = newPasswordEdit.getText().toString();
        confirmPassword = confirmEdit.getText().toString();

        if (view == submitButton) {

            // Clears any earlier message so only the result of this attempt stays visible.
            hideMessage();

            // Example: "12345" (five characters) or a 17-character entry shows the length message
            // and stops before the match and network checks.
            if (password.length() < 6
                    || password.length() > 16) {
                showMessage(context.getResources().getString(R.string.forget_pwd_password_length_limit));
                return;
            }

            if (!password.equals(confirmPassword)) {
                showMessage(context.getResources().getString(R.string.forget_pwd_password_not_matched));
                return;
            }

            if (!NetworkUtils.isConnected(context)) {
                showMessage(context.getResources().getString(R.string.forget_pwd_network_error));
                return;
            }

            // resetPassword reads the password field set at the top of onClick, so it must run
            // after that assignment.
            resetPassword();

            showLoading();
        }
    }

    private void resetPassword() {

        RequestParams requestParams = new RequestParams();
        // The body values travel in this map while requestParams stays empty; "smsService" is
        // fixed to "local".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phoneNumber", phoneNumber);
        map.put("password", password);
        map.put("code", verCode);
        map.put("smsService", "local");

        ApiRequest3 request = new ApiRequest3("/auth/local/resetPassword", requestParams, map, new ResetPasswordCallback(this));
    }

    private void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the message view's space in the layout, so the form does not shift when a
     * message appears or clears.
     */
    final void hideMessage() {
        messageText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ForgetPwdCompleteActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.forget_pwd));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ForgetPwdCompleteActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.forget_pwd));
    }
}
