/*
 * Middle recovery step: it receives the phone number from ForgetPassActivity and takes the code
 * the user types. On the next-step click it forwards both to ForgetPassResetActivity without
 * inspecting the code. The code is sent to the server only by that later screen.
 */
package cn.valmevex.mydoctor.main.ui.resetpassword;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;

/**
 * 2.输入短信验证码界面
 */
public class ForgetPassVerifyActivity extends BaseActivity {
    //移动端标题
    private TextView textTop;
    //输入验证码
    private EditText verifyCode;
    private Button nextStep;
    private String phoneNum;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_pass_verify);
        textTop = (TextView) findViewById(R.id.tvTop);
        verifyCode = (EditText) findViewById(R.id.verifycode_ed);
        nextStep = (Button) findViewById(R.id.nextstep_bt);
        nextStep.setOnClickListener(this);
        ImageView backimge = (ImageView) findViewById(R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        textTop.setText(getString(R.string.title_reset_password));
        phoneNum = getIntent().getStringExtra("phoneNum");
    }

    @Override
    public void onClick(View view) {

        // Read on every click, before the view id is checked.
        String verCode = verifyCode.getText().toString();
        switch (view.getId()) {
            case R.id.nextstep_bt://跳转到重置密码界面
                Intent intent = new Intent();
                intent.setClass(this, ForgetPassResetActivity.class);
                // The keys "phoneNum" and "verCode" must match the getStringExtra calls in
                // ForgetPassResetActivity.initData.
                intent.putExtra("phoneNum", phoneNum);//手机号
                intent.putExtra("verCode", verCode);//验证码
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
