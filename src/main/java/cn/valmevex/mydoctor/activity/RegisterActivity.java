/*
 * Registers an account with a phone number, a four-character SMS code and a password. onCreate
 * binds the views, watches the SMS content provider through a content observer tied to a Handler,
 * and registers a broadcast receiver for incoming SMS that reports to the same SmsCodeListener;
 * onDestroy removes both and clears pending Handler messages. The send-code button checks the
 * network and the phone format, then sends an existence check whose result goes to
 * PhoneExistsCallback. The submit button checks every field in a fixed order and then posts the
 * signup request. startCountdown disables the send-code button for a 30-second timer.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.NetworkUtils;
import cn.valmevex.mydoctor.utils.SmsCodeListener;
import cn.valmevex.mydoctor.utils.ValidationUtils;
import cn.valmevex.mydoctor.utils.tools.SMSBroadcastReceiver;
import cn.valmevex.mydoctor.utils.tools.SmsContentObserver;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate before initTitle and registerSmsObserver, both of which read it.
	 */
	Context context;
	private EditText phoneInput;
	EditText codeInput;
	private EditText passwordInput;
	TextView errorView;
	TextView sendCodeButton;
	private Button   submitButton;

	private TextView legalLink;

	private SmsContentObserver smsObserver;

	/**
	 * phone, code and password hold the latest input values, taken on each click, and
	 * submitRegistration sends them.
	 */
	String phone = "";

	private String code = "";

	private String password = "";

	/**
	 * Field initializers run in declaration order, so smsListener must stay above smsReceiver,
	 * which is built from it.
	 */
	private SmsCodeListener smsListener = new SmsReceivedCallback(this);

	private SMSBroadcastReceiver smsReceiver = new SMSBroadcastReceiver(
			smsListener);
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any helper that reads context.
		context = this;
		initTitle();
		bindViews();
		registerSmsObserver();
		IntentFilter smsFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Ordered broadcast receivers with higher priority are delivered first, so this receiver
		// is among the first to see an incoming SMS.
		smsFilter.setPriority(1000);
		registerReceiver(smsReceiver, smsFilter);

		bindListeners();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_register;
	}

	/**
	 * Created during field initialization, so it already exists when registerSmsObserver hands it
	 * to the observer in onCreate.
	 */
	Handler handler = new MessageHandler(this);

	private void registerSmsObserver() {
		smsObserver = new SmsContentObserver(context, handler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
	}

	/**
	 * 绑定视图 控件
	 */

	private void bindViews() {

		// The send-code view is cast to Button but kept in a TextView field, which is all the code
		// here needs.
		sendCodeButton = (Button) findViewById(R.id.btn_register_sendcode);

		submitButton = (Button) findViewById(R.id.btn_register_submit);
		phoneInput = (EditText) findViewById(R.id.edit_register_phone);
		codeInput = (EditText) findViewById(R.id.edit_register_code);

		passwordInput = (EditText) findViewById(R.id.edit_register_password);
		ValidationUtils.configurePasswordInput(passwordInput);
		errorView = (TextView) findViewById(R.id.text_register_error);

		legalLink = (TextView) findViewById(R.id.text_legal_link);
	}

	/**
	 * 绑定点击事件
	 */
	private void bindListeners() {
		sendCodeButton.setOnClickListener(this);

		submitButton.setOnClickListener(this);

		legalLink.setOnClickListener(this);
	}

	/**
	 * 初始化标题栏
	 */

	private void initTitle() {
		ActionBarHelper.init();
		ActionBarHelper.setTitle(context.getResources().getString(R.string.title_register));
	}

	@Override
	public void onClick(View v) {
		// Both values are reread on every click, including the legal link, so the fields always
		// match the inputs at the moment of the click.
		phone = phoneInput.getText().toString();
		code = codeInput.getText().toString();
		switch (v.getId()) {
		case R.id.btn_register_sendcode:
			// Network availability is checked before the phone format, and only when both pass
			// does a request go out. That request is the existence check, not sendSmsCode.
			if (!NetworkUtils.isNetworkAvailable()) {
				errorView
						.setText(context.getResources().getString(R.string.txt_network_error));
				errorView.setVisibility(View.VISIBLE);
			} else if (!ValidationUtils.isValidPhone(phone)) {
				errorView
						.setText(context.getResources().getString(R.string.error_invalid_phone));
				errorView.setVisibility(View.VISIBLE);
			} else {
				checkPhoneExists(phone);
			}
			break;

		case R.id.btn_register_submit:
			password = passwordInput.getText().toString();
			// Checks run in this order, and only the first failure is shown: empty phone, invalid
			// phone, a code that is not exactly 4 characters, empty password, a password length
			// outside 6 to 16, then no network. For example, code "12345" stops at the code check.
			if (TextUtils.isEmpty(phone)) {
				errorView.setText(context.getResources().getString(R.string.error_field_mobile_incomplete));
				errorView.setVisibility(View.VISIBLE);
			} else if (!ValidationUtils.isValidPhone(phone)) {
				errorView.setText(context.getResources().getString(R.string.error_invalid_phone));
				errorView.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(code) || (code.length() != 4)) {
				errorView.setText(context.getResources().getString(R.string.error_invalid_smscode));
				errorView.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(password)) {
				errorView.setText(context.getResources().getString(R.string.error_field_password_incomplete));
				errorView.setVisibility(View.VISIBLE);
			} else if ((password.length() > 16) || (password.length() < 6)) {
				errorView.setText(getResources().getString(R.string.error_password_range_error));
				errorView.setVisibility(View.VISIBLE);
			} else if (!NetworkUtils.isNetworkAvailable()) {
				errorView
						.setText(context.getResources().getString(R.string.txt_network_error));
				errorView.setVisibility(View.VISIBLE);
			} else {

				submitRegistration();
			}
			break;
		case R.id.text_legal_link:
			Intent intent = new Intent(context, SettingLegalActivity.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * 检查电话号码是否已经存在
	 * 
	 * @param phone
	 */
	private void checkPhoneExists(String phone) {
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phone);

		new ApiRequest2("/auth/local/existed", params,
				new PhoneExistsCallback(this));
	}

	/**
	 * 发送验证码
	 */
	private void sendSmsCode(String phone) {
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phone);

		new ApiRequest("/auth/local/sendSMSVerifyCode", params,
				new SendSmsCallback(this));
	}

	/**
	 * 注册
	 */
	private void submitRegistration() {

		// The credentials go in the request body map, the query params stay empty, and "local" is
		// sent as the smsService value.
		Map<String, Object> body = new HashMap<String, Object>();
		RequestParams params = new RequestParams();

		body.put("password", password);
		body.put("phoneNumber", phone);
		body.put("code", code);
		body.put("smsService", "local");
		new ApiRequest("/auth/local/signup", params, body,
				new SignupCallback(this));
	}

	/***
	 * 倒数开始
	 */
	final void startCountdown() {
		// The button is disabled and greyed (RGB 153,153,153). The timer runs 30000 ms with a 1000
		// ms step, which is 30 ticks.
		sendCodeButton.setEnabled(false);
		sendCodeButton.setTextColor(Color.rgb(153, 153, 153));
		new SmsCountdownTimer(this, 30000L, 1000L).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message, so nothing queued reaches the
		// activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		getContentResolver().unregisterContentObserver(smsObserver);
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, context.getResources().getString(R.string.title_register));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, context.getResources().getString(R.string.title_register));
	}

}
