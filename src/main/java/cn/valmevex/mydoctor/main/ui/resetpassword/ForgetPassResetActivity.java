/*
 * Final recovery step: the new password is typed twice, both entries must be non-empty and equal,
 * and then the phone number, the new password and the code are sent to the reset endpoint. The
 * number and code come in as intent extras from ForgetPassVerifyActivity. A response on the
 * success listener opens IndexActivity.
 */
package cn.valmevex.mydoctor.main.ui.resetpassword;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.index.ui.IndexActivity;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 3.修改密码界面
 */
public class ForgetPassResetActivity extends BaseActivity {
    private TextView textTop;//移动端标题
    private EditText newPassword_et;//新密码
    private EditText rePassword_et;//重置密码
    private Button finishButton;//完成按钮

    private Context mContext;
    private String newPassword;
    private String repassword;
    /**
     * Filled in initData from the "phoneNum" and "verCode" extras that ForgetPassVerifyActivity
     * puts on its intent.
     */
    private String phoneNum;
    private String verCode;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_pass_reset);
        mContext = this;
        textTop = (TextView) findViewById(R.id.tvTop);
        newPassword_et = (EditText) findViewById(R.id.new_pwd_ed);
        rePassword_et = (EditText) findViewById(R.id.pwd_true_ed);
        finishButton = (Button) findViewById(R.id.finish_bt);
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ImageView backimge = (ImageView) findViewById(R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        textTop.setText(getString(R.string.title_reset_password));
        phoneNum = getIntent().getStringExtra("phoneNum");
        verCode = getIntent().getStringExtra("verCode");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_bt:
                newPassword = newPassword_et.getText().toString();
                repassword = rePassword_et.getText().toString();
                // Emptiness is checked before equality. Two empty fields give "请输入密码！", while
                // "abc" and "abd" pass the first check and get the mismatch toast.
                if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(repassword)) { //密码不为空
                    if (newPassword.equals(repassword)) {
                        resetPassword();
                    } else {
                        ToastUtils.show(mContext, "密码和重置密码不相等，请重新输入！");
                    }
                } else {
                    ToastUtils.show(mContext, "请输入密码！");
                }
                break;
        }
    }

    //重置密码，成功后跳转到首页
    private void resetPassword() {
        // The response object is never inspected, so any call to onResponse counts as success and
        // opens the home screen.
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Intent intent = new Intent(mContext, IndexActivity.class);
                startActivity(intent);
            }
        };
        // A failure is only printed to the log; the user gets no toast and stays on this screen.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
        // If an intent extra was missing, its entry holds null, which HashMap accepts.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phoneNum);
        params.put("password", newPassword);
        params.put("code", verCode);
        // The outcome arrives through listener or errorListener, not through a return value.
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/auth/local/resetPassword", true, params, true, listener, errorListener);
    }

}
