/*
 * Edits the current user's nickname and saves it to the server. initData finds the views and wires
 * the clear button. initListeners fills the edit box from the application's current user. The
 * navigation bar's right label calls doSaveNickname, which sends the updated user to "/user". When
 * data comes back, it caches the name in AppPreferences and closes the screen. onResume and
 * onPause report page start and end to two analytics services.
 */
package cn.valmevex.mydoctor.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.tools.AppPreferences;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 昵称设置
 * 
 */
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {

	private TextView warnText;

	private EditText nicknameEdit;
	private ImageButton cancelButton;
	private YGUser user;

	// 缓存
	private AppPreferences prefsHelper;

	@Override
	protected int getLayoutId() {

		return R.layout.a_change_nickname;
	}

	@Override
	protected void initListeners() {
		// Reads nicknameEdit, so it depends on initData having found the views first.
		ValmevexApplication mApplication = ValmevexApplication.getInstance();
		prefsHelper = AppPreferences.getInstance(getApplicationContext());
		// The user returned here is dereferenced without a null check, so a current user must
		// exist when this screen opens.
		user = mApplication.getCurrentUser();
		
		String nickName;
		// A null nickname is shown as a single space, which puts the cursor at index 1; a name
		// like "Amy" puts it at index 3.
		if(user.nickName != null) nickName = user.nickName;
		else nickName = " ";

		nicknameEdit.setText(nickName);
		// 修改用户原先名字后显示光标位于最后
		nicknameEdit.setSelection(nickName.length());
	}

	@Override
	protected void initData() {
		// context is read later by initViews, doSaveNickname and the analytics calls in onResume
		// and onPause.
		this.context = this;

		nicknameEdit = (EditText) findViewById(R.id.id_nickname_edt);
		cancelButton = (ImageButton) findViewById(R.id.id_cancel_img_btn);
		
		warnText = (TextView) findViewById(R.id.id_warn_tv);
		bindListeners();
	}

	@Override
	protected void initViews() {
		navigationBar
				.setTitle(context.getResources().getString(R.string.nav_title_change_name));
		navigationBar.setLeftClickListener(this);
		
		navigationBar
				.setRightLabelText(context.getResources().getString(R.string.user_change_name_right_label));
		// The right label is the save action; the left area is handled in onClick as a plain
		// close.
		navigationBar.setRightLabelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSaveNickname();
			}
		});
	}
	
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
	}

	private void doSaveNickname() {
		// Text that is only spaces is rejected by the trimmed check, but the untrimmed text is
		// what gets stored, so "  Bo " is sent with its spaces.
		if (!StringUtils2.isNullOrEmpty(nicknameEdit.getText().toString().trim())) {
			warnText.setVisibility(View.GONE);
			user.nickName = nicknameEdit.getText().toString();
			new ApiUpdateRequest("/user", user, new HttpResponseHandler(){
				@Override
				public void handleData(Object responseData) {
					// The local cache, the keyboard and finish() are handled only inside
					// handleData, after the server returns data.
					prefsHelper.setNickName(user.nickName);
					hideKeyBoard(nicknameEdit);
					ToastUtils.showTextResource(context, R.string.user_info_change_success);
					finish();
				}
			});
		} else {
			warnText.setText(context.getResources().getString(R.string.user_empty_nick));
			warnText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// left_ll is the navigation bar's back area registered in initViews; it closes without
		// saving. The cancel button only empties the text and does not touch the warning.
		case R.id.left_ll:
			hideSoftKeyboard();
			finish();
			break;
		case R.id.id_cancel_img_btn:
			nicknameEdit.setText("");
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each page-end call pairs with the page-start call in onResume under the same label: the
		// class name for one service and the localized title for the other.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ChangeNameActivity");
		StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_change_name));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ChangeNameActivity");
		StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_change_name));
	}


}
