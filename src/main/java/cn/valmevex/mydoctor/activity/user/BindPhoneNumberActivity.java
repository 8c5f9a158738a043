/*
 * Screen for binding a phone number to the current account, built on the SMS-sending base activity
 * whose shared fields it configures. loadDefaults hides the account and reset-password inputs and
 * relabels the screen. doSendCode sends a code only for a number that has no account yet. On
 * submit, phone, password and code are validated in turn, and bindPhone sends phone and code
 * through loginUtils; on success it closes the screen and reports the "bind" mission.
 */
package cn.valmevex.mydoctor.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.SettingLegalActivity;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.utils.EditTextUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils.BindListener;
import cn.valmevex.mydoctor.utils.UserLoginUtils.ExistListener;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 绑定手机号
 * 
 */
public class BindPhoneNumberActivity extends BaseSMSSendActivity{

	private TextView agreementText;
	
	/**
	 * 布局
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.a_bind_phonenumber;
	}
	
	/**
	 * 初始化变量
	 */
	@Override
	protected void initData() {
		super.initData();
		
		// initListeners2 registers a listener on agreementText, so this lookup must already have
		// run by then or that call would hit null.
		agreementText = (TextView) findViewById(R.id.tv_user_agreement);
	}

	/**
	 * 设置点击监听
	 */
	@Override
    protected void initListeners2() { 
		super.initListeners2();
		agreementText.setOnClickListener(this);
	}
	
	/**
	 * 加载默认参数
	 */
	@Override
	protected void loadDefaults() {
		titleView.setText(getString(R.string.nav_title_bind_phone_num));
		// 隐藏昵称控件
		accountInput.setVisibility(View.GONE);
		// 设置手机号文本框提示
		phoneInput.setHint(getString(R.string.a_login_phone_et_hint));
		resetPasswordInput.setVisibility(View.GONE);
		confirmButton.setText(getString(R.string.user_bind_phone_ensure));
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		// The base handling runs first so the inherited buttons keep working; this switch only
		// adds the agreement link, which opens the legal settings screen.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_user_agreement:
				startActivity(new Intent(context, SettingLegalActivity.class));
				break;
		}
	}
	
	/**
	 * 发送验证码前处理逻辑
	 */
	@Override
	protected void doSendCode(final String phone) {
		// The SMS goes out only when the number has no account. An existing account shows an
		// error, and a check error shows the returned message. onExistCheckFailed leaves the
		// screen as it is.
		loginUtils.checkAccountExists(phone, new ExistListener() {
			
			@Override
			public void onAccountExisted() {
				showError(getString(R.string.user_phone_has_registered));
			}
			@Override
			public void onAccountNotExisted() {
				// 发送短信
				sendSmsCode(phone);
			}
			@Override
			public void onExistCheckFailed() {
			}
			@Override
			public void onExistCheckError(String errorMsg) {
				showError(errorMsg);
			}
		});
	}
	
	
	/**
	 * 提交绑定手机号业务逻辑
	 */
	@Override
	protected void onSubmit() {
		String phone = EditTextUtils.getTrimmedText(phoneInput);
		String password = EditTextUtils.getTrimmedText(passwordInput);
		String code = EditTextUtils.getTrimmedText(codeInput);
		
		// Checks run in order and stop at the first that fails. For example, when the device is
		// offline, the phone format is never examined, and a malformed number never reaches the
		// password checks.
		if(!PermissionUtils.isOnline()){
			showError(getString(R.string.user_please_check_network));
		}else if(!UserLoginUtils.checkAccount(phone)){
			return;
		}else if(!StringUtils2.isPhoneNumber(phone)){
			showError(getString(R.string.user_phone_number_is_wrong));
		}else if(!UserLoginUtils.checkPassword(password)){
			return;
		}else if(!UserLoginUtils.checkPasswordChars(password)){
			return;
		}else if(!UserLoginUtils.checkVerifyCode(code)){
			return;
		}else{
			// The password is validated above but is not passed on; only phone and code go to
			// bindAccount.
			bindPhone(phone, code);
		}
	}
	
	/**
	 * 绑定手机号
	 * @param phone 电话
	 * @param code 短信验证码
	 */
	private void bindPhone(String phone,String code){
		 // Captured so the anonymous listener can reach the activity's context and methods.
		 final BindPhoneNumberActivity activity = this;
		// On success the keyboard is hidden before finish(), and the "bind" mission result is
		// reported after it. On a failed request a toast is shown and the loading indicator is
		// dismissed, but the screen stays open.
		loginUtils.bindAccount(phone, code, new BindListener() {
			
			@Override
			public void onBindSuccess() {
				ToastUtils.showSuccessToast(activity.context,
						activity.context.getResources().getString(R.string.user_bind_phone_num_success));
				activity.hideSoftKeyboard();
				activity.finish();
				//统计任务完成度
				MissionUi.fetchMissionResult("bind", true);
			}
			
			@Override
			public void onBindRequestFailed() {
				ToastUtils.showText(activity.context,
						activity.context.getResources().getString(R.string.user_bind_phone_num_fail));
				activity.dismissLoading();
			}
			
			@Override
			public void onBindError(String errorMsg) {
				showError(errorMsg);
			}
		});
	}
}
