/*
 * Lets the user change the password with old, new and confirm fields, a live mismatch hint, and a
 * confirm button that validates the input and then posts to the change-password endpoint. onCreate
 * fixes the call order: full-screen window, nav bar, view lookups, text watchers and button
 * listener, then UserLoginUtils bound to the error view. The watchers read fields assigned in
 * initData, so addListeners must follow it. All feedback goes through one error TextView toggled
 * by showError and hideError, and a successful response shows a toast and closes the page.
 */
package cn.valmevex.mydoctor.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;

import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 修改密码
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These fields are assigned in initData and are null before it runs, which is why showError
     * and hideError test errorMessageView.
     */
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView errorMessageView;

    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.a_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the full-screen window flag after super.onCreate and before any view setup.
        setFullScreen();
        // initViews only styles the nav bar and sets the cancel action; the view lookups happen in
        // initData.
        initViews();
        initData();
        addListeners();
        // Runs last, after errorMessageView has been assigned in initData, and passes that view
        // and the context to UserLoginUtils.create.
        initErrorHint();
    }

    protected void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initViews() {
        navigationBar.setBarBackground(R.drawable.a_login_nav_bar_background);
        setNavLeft();
    }

    protected void setNavLeft() {
        navigationBar.setLeftLabelWithColor(getString(R.string.a_login_nav_cancel), getResources().getColor(R.color.a_login_nav_bar));
        navigationBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResetPwdActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
        // No-space filters on all three fields keep spaces out of typed passwords.
        StringUtils2.addNoSpaceFilter(oldPasswordEdit);
        StringUtils2.addNoSpaceFilter(newPasswordEdit);
        StringUtils2.addNoSpaceFilter(confirmPasswordEdit);
        errorMessageView = (TextView) findViewById(R.id.tv_error_message);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Left empty; listeners are attached in addListeners, which onCreate calls directly.
     */
    @Override
    protected void initListeners() {

    }

    protected void initErrorHint() {
        UserLoginUtils.create(context, errorMessageView);
    }

    protected void addListeners() {
        newPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty confirm field means nothing to compare yet, so the error is hidden.
                String confirmPassword = confirmPasswordEdit.getText().toString();
                if (StringUtils2.isNullOrEmpty(confirmPassword)) {
                    hideError();
                } else {
                    // Exact comparison of the two texts: new "abc123" against confirm "abc12"
                    // shows the mismatch message, and once both read "abc123" the error hides.
                    if (s.toString().equals(confirmPassword)) {
                        hideError();
                    } else {
                        showError(getString(R.string.user_login_check_pwd_inconsistent));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPassword = newPasswordEdit.getText().toString();
                // Unlike the other watcher, typing in the confirm field while the new field is
                // empty shows the "new password empty" message instead of hiding the error.
                if (StringUtils2.isNullOrEmpty(newPassword)) {
                    showError(getString(R.string.user_login_check_new_pwd_null));
                } else {
                    if (s.toString().equals(newPassword)) {
                        hideError();
                    } else {
                        showError(getString(R.string.user_login_check_pwd_inconsistent));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: old password, new password, network. The first failure returns and
        // leaves its message showing, so the request is sent only when all three pass.
        switch (v.getId()) {
            case R.id.btn_confirm: // 确认
                if (!validateOldPassword()) {
                    return;
                }
                if (!validateNewPassword()) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showError(getString(R.string.net_work_exception));
                    return;
                }
                submitChangePassword();
                break;
        }
    }

    private void submitChangePassword() {
        RequestParams params = new RequestParams();
        String oldPassword = EditTextUtils.getTrimmedText(oldPasswordEdit);
        String newPassword = EditTextUtils.getTrimmedText(newPasswordEdit);
        // The trimmed old and new passwords are sent as the "password" and "newPassword"
        // parameters.
        params.put("password", oldPassword);
        params.put("newPassword", newPassword);
        new ApiRequest3("/auth/local/changePassword", params, new HttpResponseHandler() {
            @Override
            public void showServerErrorMessage(ApiError error) {
                // A null error shows nothing and leaves the error view as it was.
                if (error != null) {
                    showError(error.getMessage());
                }
            }

            @Override
            public void handleData(Object obj) {
                ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.user_change_pwd_success));
                finish();
            }
        });
    }

    public boolean validateOldPassword() {
        String oldPassword = EditTextUtils.getTrimmedText(oldPasswordEdit);
        // Stops at the first UserLoginUtils check that fails and shows no message itself; on
        // success hideError clears any earlier message before the new password is validated.
        if (!UserLoginUtils.checkPassword(oldPassword)) {
            return false;
        }
        if (!UserLoginUtils.checkPasswordChars(oldPassword)) {
            return false;
        }
        hideError();
        return true;
    }

    public boolean validateNewPassword() {
        String newPassword = newPasswordEdit.getText().toString();
        String rePassword = confirmPasswordEdit.getText().toString();
        // Rules in order: not empty, 6 to 16 characters, no Chinese characters, equal to the
        // confirm field, and the first rule that fails sets the message. For example, "abc12" (5
        // characters) fails on length, while "abcdefg" with confirm "abcdefh" passes the first
        // three rules and fails on the mismatch.
        if (StringUtils2.isNullOrEmpty(newPassword)) {
            showError(getString(R.string.user_login_check_new_pwd_null));
            return false;
        } else if (newPassword.length() < 6 || newPassword.length() > 16) {
            showError(getString(R.string.user_login_check_new_pwd_length));
            return false;
        } else if (StringUtils2.containsChinese(newPassword)) {
            showError(getString(R.string.user_login_check_new_pwd_no_zh));
            return false;
        } else if (!newPassword.equals(rePassword)) {
            showError(getString(R.string.user_login_check_pwd_inconsistent));
            return false;
        }
        hideError();
        return true;
    }

    protected void showError(String errorMessage) {
        // A null or empty message is ignored, so the view keeps its previous text and visibility.
        if (errorMessageView != null && !StringUtils2.isNullOrEmpty(errorMessage)) {
            errorMessageView.setText(errorMessage);
            errorMessageView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideError() {
        if (errorMessageView != null) {
            // INVISIBLE instead of GONE keeps the view's space, so the layout does not shift as
            // errors appear and disappear.
            errorMessageView.setVisibility(View.INVISIBLE);
        }
    }
}
