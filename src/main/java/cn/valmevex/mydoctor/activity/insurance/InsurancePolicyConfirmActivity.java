/*
 * Shows the policy confirmation screen; on creation it styles the navigation bar, adds a back
 * arrow and uses the same holder_info title string as the holder info screen.
 */
package cn.valmevex.mydoctor.activity.insurance;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

/**
 * 保单确认页
 */
public class InsurancePolicyConfirmActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_insurance_confirm_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run first, because the steps below use navigationBar.
		super.onCreate(savedInstanceState);
		initTitleBar();
		bindData();
	}

	private void initTitleBar() {
		navigationBar.applyDefaultStyle();
		navigationBar.showLeftArrow();
		navigationBar.setTitle(getString(R.string.holder_info));
	}

	protected void initViews() {

	}

	private void bindData() {

	}
}
