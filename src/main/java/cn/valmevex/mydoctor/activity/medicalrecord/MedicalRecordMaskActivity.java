/*
 * Shows a full-screen mask, without a title bar, carrying a settings icon and a close label. Both
 * taps end in hidePopupWindow, which broadcasts a hide action and finishes this activity; the
 * settings icon first opens the synchronous settings screen. Back presses are ignored, so those
 * two views are the only way out shown here.
 */
package cn.valmevex.mydoctor.activity.medicalrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class MedicalRecordMaskActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout maskLayout;
	ImageView settingsIcon;
	TextView closeText;

	@Override
	protected int getLayoutId() {
		return R.layout.medical_record_mask_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, so this call comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setupViews();
		findViews();
	}

	private void setupViews() {
	}

	private void findViews() {
		maskLayout = (LinearLayout) findViewById(R.id.MedicalRecordMaskLayout);
		settingsIcon = (ImageView) findViewById(R.id.SettingsIconInMedicalRecordMaskActivity);
		closeText = (TextView) findViewById(R.id.CloseTextInMedicalRecordMaskActivity);

		maskLayout.setOnClickListener(this);
		settingsIcon.setOnClickListener(this);
		closeText.setOnClickListener(this);
	}

	/**
	 * Clicks on the mask layout match no case and do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.SettingsIconInMedicalRecordMaskActivity:
			navigateTo(SynchronousSettingActivity.class);
			hidePopupWindow();
			break;

		case R.id.CloseTextInMedicalRecordMaskActivity:
			hidePopupWindow();
		}
	}

	/**
	 * Components listening for this action string get the signal to hide their popup, and finish
	 * follows so the mask closes after the broadcast is sent.
	 */
	private void hidePopupWindow() {
		Intent i = new Intent();
		i.setAction("cn.valmevex.mydoctor.MEDICAL_RECORD_HIDE_POP_UP_WINDOW_ACTION");
		context.sendBroadcast(i);
		finish();
	}

	@Override
	public void onBackPressed() {

	}

}
