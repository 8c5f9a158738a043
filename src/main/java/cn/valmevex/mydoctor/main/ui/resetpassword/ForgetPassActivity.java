/*
 * Runs the first step of password recovery: the user picks phone or email, and a phone number that
 * passes the pattern check while the network is up makes SMSSDK text a verification code. SMSSDK
 * reports back through the EventHandler registered in initData. That handler packs each callback
 * into a Message for handler, so toasts and navigation happen on the Handler's thread. A
 * successful code request passes the number on to ForgetPassVerifyActivity. initData and onClick
 * use the views and mContext set in initView, and onDestroy drops the SMSSDK registrations made in
 * initData.
 */
package cn.valmevex.mydoctor.main.ui.resetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassActivity extends BaseActivity {
    private TextView textTop;//移动端标题
    private TextView phoneFind;//通过手机找回
    private TextView countryCodeText;//国家选择
    private TextView emailFind;//通过邮箱找回
    private EditText phoneNum;//手机号
    private EditText email;//输入邮箱
    private Button nextStep;//下一步
    private LinearLayout layoutPhoneFind;
    private LinearLayout layoutEmailFind;
    private LinearLayout layoutPhone;
    private Context mContext;
    private LoadingDialog proDialog;
    /**
     * Picks which branch the next-step click takes; it starts true, so phone mode applies before
     * any tab is tapped.
     */
    private Boolean isPhone = true;//判断通过手机找回还是email找回
    /**
     * Refreshed from the input on every next-step click, and later read by handler as the extra
     * for the verify screen.
     */
    private String phoneNumber;
    private String emailAddr;

    // 监听短信验证的过程
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // These fields mirror what afterEvent stores: arg1 holds the event, arg2 the result
            // and obj the payload.
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            Log.e("result", "result=" + result);
            // Only RESULT_COMPLETE counts as success here; any other result casts data to Throwable,
            // so an error event must carry one.
            if (result == SMSSDK.RESULT_COMPLETE) {
                // EVENT_GET_VERIFICATION_CODE is the only event that dismisses proDialog and opens
                // the verify screen.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                    // The dialog was shown in onClick just before getVerificationCode, so it is
                    // closed here once the code is out.
                    proDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "验证码已经发送",
                            Toast.LENGTH_SHORT).show();
                    //前往verify界面，输入验证码
                    Intent intent = new Intent(mContext, ForgetPassVerifyActivity.class);
                    // ForgetPassVerifyActivity.initData reads the number back under the same
                    // "phoneNum" key.
                    intent.putExtra("phoneNum", phoneNumber);
                    //跳转
                    startActivity(intent);
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
                    // Only a toast follows; proDialog is left as it is for this event.
                    Toast.makeText(getApplicationContext(), "获取国家列表成功",
                            Toast.LENGTH_SHORT).show();
                }
            } else {//发送失败
                // Every failed result ends up here, whatever the event, so the dialog is dismissed
                // even when it was not shown for that event.
                proDialog.dismiss();
                Toast.makeText(getApplicationContext(), "验证码发送失败",
                        Toast.LENGTH_SHORT).show();
                ((Throwable) data).printStackTrace();
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_pass);
        mContext = this;
        textTop = (TextView) findViewById(R.id.tvTop);
        phoneFind = (TextView) findViewById(R.id.phonefind_tv);
        emailFind = (TextView) findViewById(R.id.emailfind_tv);
        countryCodeText = (TextView) findViewById(R.id.china_tv);
        phoneNum = (EditText) findViewById(R.id.phonenum_et);
        nextStep = (Button) findViewById(R.id.nextstep_bt);
        email = (EditText) findViewById(R.id.email_et);
        layoutPhoneFind = (LinearLayout) findViewById(R.id.layout_phone_find);
        layoutEmailFind = (LinearLayout) findViewById(R.id.layout_email_find);
        layoutPhone = (LinearLayout) findViewById(R.id.layout_phnoe);

        //监听事件
        layoutPhoneFind.setOnClickListener(this);
        layoutEmailFind.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        phoneNum.setOnClickListener(this);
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
        textTop.setText(getString(R.string.title_find_password));
        // SDK setup comes before the event handler is registered and before any code can be
        // requested from onClick.
        SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Carries the raw callback values over to handler unchanged, so handleMessage sees
                // the same event, result and data.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);//注册短信回调
        // Created once and reused for every code request from this screen.
        proDialog = new LoadingDialog(mContext, getResources().getString(R.string.request_loading));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two tab cases are mirror images: each sets isPhone, the button label and the tab
            // colours, then shows the matching input and hides the other.
            case R.id.layout_phone_find://电话找回
                //点击后，editText显示为phoneNum
                isPhone = true;
                nextStep.setText(getString(R.string.nexttep));
                phoneFind.setTextColor(getResources().getColor(R.color.bluelight));
                emailFind.setTextColor(getResources().getColor(R.color.graydark));
                layoutPhone.setVisibility(View.VISIBLE);
                email.setVisibility(View.GONE);
                break;
            case R.id.layout_email_find://通过邮箱找回
                isPhone = false;
                nextStep.setText(getString(R.string.get_password_from_email));
                emailFind.setTextColor(getResources().getColor(R.color.bluelight));
                phoneFind.setTextColor(getResources().getColor(R.color.graydark));
                layoutPhone.setVisibility(View.GONE);
                email.setVisibility(View.VISIBLE);
                break;
            case R.id.nextstep_bt:  //下一步
                // Both inputs are read on every click, whatever the mode; only the one chosen by
                // isPhone is used.
                phoneNumber = phoneNum.getText().toString();
                emailAddr = email.getText().toString();
                // Phone mode needs a non-empty number that validatePhoneNum accepts and an
                // available network. Only then is the dialog shown and a code requested with
                // country code "86". Each failed check shows its own toast instead.
                if (isPhone) {  //手机找回密码
                    //判断手机号是否符合规范
                    if (!TextUtils.isEmpty(phoneNumber) && validatePhoneNum(phoneNumber)) {
                        //手机号可用
                        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                            //网络可用，发送验证码
                            //显示等待动画
                            proDialog.show();
                            //执行短信发送动作，结果在handler中处理
                            SMSSDK.getVerificationCode("86", phoneNumber);
                        } else {
                            //网络不可用，提示
                            ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                        }
                    } else {
                        //手机号非法，提示
                        ToastUtils.show(mContext, getResources().getString(R.string.right_phone_num));
                    }
                } else {   //邮箱找回密码
                    // Email mode sends no request; a non-empty address only shows a toast, and an
                    // empty one does nothing.
                    if (!TextUtils.isEmpty(emailAddr)) {
                        ToastUtils.show(mContext, "请在邮箱里进行重置");
                    }
                }
                break;
            default:
                break;
        }
    }

    //判断手机号是否合法
    private boolean validatePhoneNum(String phoneNum) {
        String pattern = null;//手机号正则
        if (!TextUtils.isEmpty(phoneNum)) {
            // The input must be the whole string: "1", one character from the bracket set, then
            // nine digits. "13812345678" matches, while "12812345678" fails at its second
            // character and a 10-digit number fails on length.
            pattern = "^1[3,4,5,7,8,9][0-9]{9}$";
            Pattern pat = Pattern.compile(pattern);
            Matcher matcher = pat.matcher(phoneNum);
            return matcher.matches();
        } else {
            return false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears SMSSDK's event handlers, including the one registered in initData, so no
        // callbacks reach handler after this activity is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }
}
