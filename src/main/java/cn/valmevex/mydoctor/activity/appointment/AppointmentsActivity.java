/*
 * Hosts the AppointmentListFragment declared in the layout under a fixed title, and reads an
 * optional "type" extra from the launching intent. That type is only used when going back: a
 * notification launch opens MainActivity before the normal back handling. onResume and onPause
 * report the page to both the Umeng and the Baidu analytics agents, and each pause call mirrors a
 * resume call.
 */
package cn.valmevex.mydoctor.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.constants.AppConstants;
import cn.valmevex.mydoctor.fragment.AppointmentListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class AppointmentsActivity extends BaseActivity {

	private AppointmentListFragment listFragment;

	private String type;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_root_appointments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initFragment();
		// The type is read only at back press, so running this after the view setup changes
		// nothing.
		parseType();
	}

	private void initTitle() {
		navigationBar.setTitle(context.getResources().getString(R.string.txt_appointment));
		navigationBar.showLeftArrow();
	}

	private void initFragment() {
		// The fragment comes from the layout, so it is looked up by id rather than created and
		// added here.
		listFragment = (AppointmentListFragment) getSupportFragmentManager().findFragmentById(R.id.appointment_list_fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The Umeng page name is a fixed literal, while the Baidu page name is the localized title
		// string.
		MobclickAgent.onPageStart("AppointmentsActivity");
		StatService.onPageStart(this, context.getResources().getString(R.string.txt_appointment));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("AppointmentsActivity");
		StatService.onPageEnd(this, context.getResources().getString(R.string.txt_appointment));
	}

	public void parseType() {
		Intent intent = getIntent();
		if (intent != null) {
			// type stays null when the extra is absent, and onBackPressed treats null the same as
			// an empty value.
			type = intent.getStringExtra("type");
		}
	}

	/**
	 * Only a type equal to AppConstants.TYPE_NOTIFICATION starts MainActivity before the default
	 * back handling runs. Any other type, or none, just goes back.
	 */
	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(type)) {
			if (AppConstants.TYPE_NOTIFICATION.equals(type)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		}

		super.onBackPressed();
	}
}
