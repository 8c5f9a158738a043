/*
 * Shows help text fetched from the "/static" endpoint with name "help", and reports page start and
 * end to both analytics services. When offline, the request is skipped and a network-failure toast
 * is shown instead. onResume repeats the load once the text view exists, so the content is fetched
 * again each time the user returns to the screen.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingHelpActivity extends BaseActivity{
	private TextView helpTextView;
	/**
	 * Field initializer that stores the activity itself as a Context.
	 */
	private Context context2 = this;

	@Override
	protected int getLayoutId() {
		return R.layout.a_setting_help;
	}

	@Override
	protected void initViews() {
		navigationBar.setTitle(getResources().getString(R.string.setting_help));
		navigationBar.showDivider();
	}

	@Override
	protected void initData() {
		helpTextView = (TextView) findViewById(R.id.setting_help_tv);
	}

	@Override
	protected void initListeners() {
		if (NetworkUtil.isNetworkConnected(context2)) {
			loadHelpContent();
		} else {
			ToastUtils.showNetFailToast(context2);
		}
	}

	private void loadHelpContent() {
		RequestParams params = new RequestParams();
		params.put("name", "help");
		final SettingHelpActivity activity = this;
		new ApiRequest("/static", params, new HttpResponseHandler<String>() {
			@Override
			public void handleData(String data) {
				try {
					// The reply is parsed as JSON and its "data" string becomes the help text; on
					// a JSONException the stack trace is printed and the earlier text stays.
					JSONObject jsonObject = new JSONObject(data);
					activity.helpTextView.setText(jsonObject.getString("data"));
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("SettingHelpActivity"); // 统计页面
		// helpTextView is assigned in initData; this check stops a resume that comes before it
		// from loading into a missing view.
		if (helpTextView != null) {
			initListeners();
		}

		StatService.onPageStart(this, context2.getResources().getString(R.string.setting_help));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingHelpActivity");
		MobclickAgent.onPause(this);
		
		StatService.onPageEnd(this, context2.getResources().getString(R.string.setting_help));

	}
}
