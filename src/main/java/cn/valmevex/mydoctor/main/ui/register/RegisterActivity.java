/*
 * Runs the first registration screen: it checks the typed phone number's format, asks the server
 * whether that number already has an account, and if not asks SMSSDK to text a verification code.
 * SMSSDK results arrive through an EventHandler that forwards each event as a Message to the
 * activity's Handler. On a successful send, that Handler closes the progress dialog and locks the
 * code button for a 60-second countdown. The next-step button passes the typed number and code to
 * RegisterCompleActivity without contacting a server itself. initData writes to the title view
 * that initView looks up, so initView has to run first.
 */
package cn.valmevex.mydoctor.main.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";

    private TextView textTop;
    private Button verCodeButton;
    /**
     * A new timer is created each time a code send succeeds; its ticks rewrite the code button's
     * text until it finishes.
     */
    private TimeCount mTimeCount;
    private Button nextTep;
    private Context mContext;
    private EditText et_phoneNum;
    private EditText et_verCode;
    /**
     * phone_num and ver_code are refreshed from the edit texts on every click and read later by
     * the async callbacks, so they hold whatever was typed at the last click.
     */
    private String phone_num;
    private String ver_code;
    private ProDialog proDialog;

    @Override
    protected void initView() {
        setContentView(cn.valmevex.mydoctor.R.layout.activity_register);
        mContext = this;
        textTop = (TextView) findViewById(cn.valmevex.mydoctor.R.id.tvTop);
        et_phoneNum = (EditText) findViewById(cn.valmevex.mydoctor.R.id.id_phone_ed);
        et_verCode = (EditText) findViewById(cn.valmevex.mydoctor.R.id.id_vercode_ed);
        verCodeButton = (Button) findViewById(cn.valmevex.mydoctor.R.id.id_get_vercode);
        nextTep = (Button) findViewById(cn.valmevex.mydoctor.R.id.id_nexttep);
        // The activity is the click listener for both buttons; onClick tells them apart by view
        // id.
        verCodeButton.setOnClickListener(this);
        nextTep.setOnClickListener(this);
        ImageView backimge = (ImageView) findViewById(cn.valmevex.mydoctor.R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initData() {
        textTop.setText(getString(cn.valmevex.mydoctor.R.string.title_register));

        // SMSSDK is initialised here, before the event handler is registered and before any code
        // request that onClick can trigger.
        SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {

                // Packing the event, result and payload into a Message moves the work onto the
                // Handler below, where toasts, views and the dialog are touched.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };
        SMSSDK.registerEventHandler(eh); //注册短信回调

        proDialog = new ProDialog(mContext, getResources().getString(cn.valmevex.mydoctor.R.string.request_loading));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics library sees when this screen
        // starts and stops being shown.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, even when only the phone number is needed, so
        // ver_code is current when the next step starts.
        phone_num = et_phoneNum.getText().toString();
        ver_code = et_verCode.getText().toString();
        switch (v.getId()) {
            case cn.valmevex.mydoctor.R.id.id_get_vercode:

                // An empty or badly formed number only shows a toast; a valid one still needs a
                // network check before the dialog opens and the request goes out.
                if (validatePhoneNum(phone_num)) {
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        // The dialog stays open through the existence check and is dismissed when
                        // the number is taken, when the check or SMS request fails, or when the SMS send succeeds.
                        proDialog.show();
                        repeatPhoneNum(phone_num);
                    } else {
                        ToastUtils.show(mContext, getResources().getString(cn.valmevex.mydoctor.R.string.net_work_err));
                    }
                } else {
                    ToastUtils.show(mContext, getResources().getString(cn.valmevex.mydoctor.R.string.right_phone_num));
                }

                break;
            case cn.valmevex.mydoctor.R.id.id_nexttep:
                // Only non-emptiness of both fields is checked here; the code is not submitted to
                // SMSSDK on this path but travels in the intent and is sent as "code" in the
                // signup request.
                if (!TextUtils.isEmpty(phone_num) && !TextUtils.isEmpty(ver_code)) {
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        Intent intent = new Intent(mContext, RegisterCompleActivity.class);
                        intent.putExtra("phoneNum", phone_num);
                        intent.putExtra("verCode", ver_code);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(mContext, getResources().getString(cn.valmevex.mydoctor.R.string.net_work_err));
                    }
                } else {
                    ToastUtils.show(mContext, getString(cn.valmevex.mydoctor.R.string.register_null));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether phonenum already has an account, with a GET to /auth/local/existed.
     * If the data object's existed value is "true", the flow ends with a toast. Any other value
     * requests an SMS code, and the dialog stays open until the Handler reports the send result.
     * Malformed JSON and request errors both close the dialog and show the network-error text.
     */
    private void repeatPhoneNum(String phonenum) {
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The data field is read as a string and parsed again, so it must itself be a
                    // JSON object; for example {"data":{"existed":true}} yields "true" and the
                    // number counts as taken.
                    String data = obj.getString("data");
                    JSONObject datajo = new JSONObject(data);
                    String isexiste = datajo.getString("existed");
                    if ("true".equals(isexiste)) {
                        proDialog.dismiss();
                        ToastUtils.show(mContext, getResources().getString(cn.valmevex.mydoctor.R.string.repeat_phone_num));
                    } else {
                        //获取短信验证码
                        SMSSDK.getVerificationCode("86", phone_num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                    ToastUtils.show(mContext, getResources().getString(cn.valmevex.mydoctor.R.string.net_work_err));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(mContext, getResources().getString(cn.valmevex.mydoctor.R.string.net_work_err));
                proDialog.dismiss();
            }
        };
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/auth/local/existed?phoneNumber=" + phonenum, false,
                "", "", listener, errorListener);
    }


    /**
     * Created as a field initializer with the no-argument constructor, so it binds to the main
     * thread's Looper and can safely touch views. Completed events are sorted by type: a submitted
     * code opens RegisterCompleActivity, a sent code closes the dialog and starts the countdown,
     * and a country list only shows a toast. Any other result treats data as a Throwable, closes
     * the dialog and shows error toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            Log.e("result", "result=" + result);
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功

                    Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, RegisterCompleActivity.class);
                    intent.putExtra("phoneNum", phone_num);
                    intent.putExtra("verCode", ver_code);
                    startActivity(intent);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//服务器验证码发送成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                    proDialog.dismiss();
                    startCount();
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {//返回支持发送验证码的国家列表
                    Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                ((Throwable) data).printStackTrace();
                proDialog.dismiss();
                // R here is the SMSSDK utility imported above, not the app's resource class, which
                // is why app resources in this file are fully qualified. Its lookup result gates
                // the second toast, shown only when resId is above 0.
                int resId = R.getStringRes(RegisterActivity.this, "smssdk_network_error");
                Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                if (resId > 0) {
                    Toast.makeText(RegisterActivity.this, resId, Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handlers registered with SMSSDK, including eh, so afterEvent no longer
        // posts to this activity's Handler after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Disables the code button so no second request can start until TimeCount.onFinish re-enables
     * it.
     */
    private void startCount() {
        verCodeButton.setEnabled(false);
        // 60000 ms in total with a 1000 ms interval gives about sixty onTick calls, one per
        // second.
        mTimeCount = new TimeCount(60000, 1000);
        mTimeCount.start();
    }

    private boolean validatePhoneNum(String phoneNum) {
        boolean isRight = false;
        if (!TextUtils.isEmpty(phoneNum)) {
            // Matches 11 characters: 1, then one character from the bracket class, then nine
            // digits; for example 13812345678 matches, while 12812345678 fails at its second
            // character.
            String str = "^1[3,4,5,7,8,9][0-9]{9}$"; //构造正则表达式字符串
            Pattern pat = Pattern.compile(str);
            Matcher mat = pat.matcher(phoneNum);
            isRight = mat.matches();
        }
        return isRight;
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division turns, for example, 59400 ms into 59, which is placed before the
            // getvercode_more text.
            verCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(cn.valmevex.mydoctor.R.string.getvercode_more));
        }

        @Override
        public void onFinish() {
            // Restores the button's text and re-enables it, releasing the lock set in startCount.
            verCodeButton.setText(getResources().getString(cn.valmevex.mydoctor.R.string.regetvercode));
            verCodeButton.setEnabled(true);
        }
    }
}
