/*
 * Shows legal text. The text comes from the "argument" intent extra when that is present and
 * non-empty; otherwise it is fetched from "/static" with name "legal" while the network is
 * connected. Page start and end are reported to both analytics services on resume and pause. The
 * text is loaded only from initListeners and is not fetched again on resume.
 */
package cn.valmevex.mydoctor.activity;

import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingLegalActivity extends BaseActivity {

	private TextView legalTextView;
	private String argument;

	@Override
	protected int getLayoutId() {
		return R.layout.a_setting_legal;
	}

	@Override
	protected void initViews() {
		navigationBar.setTitle(getResources().getString(R.string.setting_legal));
		navigationBar.showDivider();
	}

	@Override
	protected void initData() {
		legalTextView = (TextView) findViewById(R.id.setting_legal_tv);
	}

	@Override
	protected void initListeners() {
		// The extra takes precedence over the server: any non-empty value is shown as it is and no
		// request is made, while null or empty leads to loadContent.
		argument = getIntent().getStringExtra("argument");
		if(!StringUtils2.isNullOrEmpty(argument)){
			showArgumentText();
		}else{
			loadContent();
		}
	}
	
	protected void loadContent() {
		// When offline, no request is made and the text view is left unchanged; only a toast is
		// shown.
		if (NetworkUtil.isNetworkConnected(context)) {
			loadRemoteContent();
		} else {
			ToastUtils.showNetFailToast(context);
		}
	}

	private void loadRemoteContent() {
		RequestParams params = new RequestParams();
		params.put("name", "legal");
		final SettingLegalActivity activity = this;
		new ApiRequest("/static", params, new HttpResponseHandler<String>() {
			@Override
			public void handleData(String data) {
				try {
					// Expects a JSON object with a string "data" field; a parse error only prints
					// the stack trace and leaves the text unchanged.
					JSONObject jsonObject = new JSONObject(data);
					activity.legalTextView.setText(jsonObject.getString("data"));
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		});
	}
	
	private void showArgumentText(){
		legalTextView.setText(this.argument);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("SettingLegalActivity"); // 统计页面
		StatService.onPageStart(this, context.getResources().getString(R.string.setting_legal));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingLegalActivity");
		MobclickAgent.onPause(this);

		StatService.onPageEnd(this, context.getResources().getString(R.string.setting_legal));

	}
}
