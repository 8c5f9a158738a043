/*
 * Lets a user change a password by entering the old one, a new one and a confirmation. On submit
 * the old password is checked first, then the new one for length, characters and agreement with
 * the confirmation. The first failing rule writes its message into the shared error area and
 * stops. Only when both checks pass and the network is available are the two passwords put into a
 * request to the change-password endpoint, with a callback wrapping this activity. Analytics page
 * tracking starts in onResume and ends in onPause.
 */
package cn.valmevex.mydoctor.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.ValidationUtils;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkHelper;
import com.umeng.analytics.MobclickAgent;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmEdit;
    LinearLayout errorLayout;
    TextView errorText;

    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.change_pwd_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();

        findViews();

    }

    private void findViews() {

        oldPasswordEdit = (EditText) findViewById(R.id.OldPasswordEditText);
        newPasswordEdit = (EditText) findViewById(R.id.NewPasswordEditText);
        confirmEdit = (EditText) findViewById(R.id.ConfirmNewPasswordEditText);

        ValidationUtils.setupPasswordInput(oldPasswordEdit);
        ValidationUtils.setupPasswordInput(newPasswordEdit);
        ValidationUtils.setupPasswordInput(confirmEdit);

        // The watchers receive this activity; what they do on each edit is defined in their own
        // classes.
        newPasswordEdit.addTextChangedListener(new NewPasswordWatcher(this));
        confirmEdit.addTextChangedListener(new ConfirmPasswordWatcher(this));

        // errorLayout and errorText form one shared message area. Each check either shows it with
        // its own text or hides it on success, so the last check run decides what is visible.
        errorLayout = (LinearLayout) findViewById(R.id.ErrorLayoutInChangePwdActivity);
        errorText = (TextView) findViewById(R.id.ErrorTextInChangePwdActivity);

        submitButton = (Button) findViewById(R.id.SubmitButtonInChangePwdActivity);
        submitButton.setOnClickListener(this);

    }

    private void initTitleBar() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.change_pwd));
    }

    @Override
    public void onClick(View view) {

        String newPwd;

        switch (view.getId()) {

            case R.id.SubmitButtonInChangePwdActivity:

                newPwd = newPasswordEdit.getText().toString();

                // && short-circuits, so checkNewPassword runs only after the old password passes,
                // and its message cannot overwrite the old-password one.
                if (checkOldPassword() && checkNewPassword()) {

                    if (NetworkHelper.isNetworkAvailable(context)) {
                        submitChange();
                    } else {
                        // A missing connection reuses the same error area as the validation
                        // failures.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(context.getResources().getString(R.string.poor_network_connection));
                    }

                }

                break;
        }
    }

    /**
     * Builds a request to /auth/local/changePassword with the old password under "password" and
     * the new one under "newPassword", and gives ChangePasswordCallback this activity.
     */
    private void submitChange() {
        RequestParams params = new RequestParams();

        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();

        params.put("password", oldPassword);
        params.put("newPassword", newPassword);

        ApiRequest request = new ApiRequest("/auth/local/changePassword", params, new ChangePasswordCallback(this));
    }


    /**
     * Returns true only when the old password is non-empty, at least six characters long and free
     * of characters ValidationUtils rejects. For example, "abc12" has five characters, so it fails
     * the length test, shows the error area and returns false.
     */
    public boolean checkOldPassword() {

        String oldPassword = oldPasswordEdit.getText().toString();
        boolean errorBoolean = false;

        if (TextUtils.isEmpty(oldPassword)) {

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.old_password_less_than_six));

        } else if (oldPassword.length() < 6) {

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.old_password_less_than_six));

        } else if (ValidationUtils.hasIllegalCharacters(oldPassword)) {

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.new_password_has_illegal_characters));

        } else {

            errorLayout.setVisibility(View.GONE);
            errorBoolean = true;

        }

        return errorBoolean;
    }


    /**
     * Returns true only when the new password is 6 to 16 characters, has no rejected characters
     * and equals the confirmation. Empty is tested before length, so an empty field gets its own
     * message. A 17-character password that also differs from the confirmation reports the length
     * limit, not the mismatch, because the tests run in that order.
     */
    public boolean checkNewPassword() {
        String newPwd = newPasswordEdit.getText().toString();
        String confirmPwd = confirmEdit.getText().toString();
        boolean errorBoolean = false;

        if (TextUtils.isEmpty(newPwd)) {

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.err_empty_password));

        } else if (newPwd.length() < 6
                || newPwd.length() > 16) {

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.password_length_limit));

        } else if (ValidationUtils.hasIllegalCharacters(newPwd)) {

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.new_password_has_illegal_characters));
            
        } else if (!newPwd.equals(confirmPwd)) {

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.password_not_matched));

        } else {

            errorLayout.setVisibility(View.GONE);
            errorBoolean = true;

        }

        return errorBoolean;
    }

    /**
     * Both analytics services end the page here, matching the start calls made in onResume under
     * the same names.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ChangePwdActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.change_pwd));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ChangePwdActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.change_pwd));
    }

}
