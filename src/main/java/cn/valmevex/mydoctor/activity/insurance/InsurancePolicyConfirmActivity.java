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
		// This must run first, because the steps below use titleBar.
		super.onCreate(savedInstanceState);
		initTitleBar();
		initViews();
		bindData();
	}

	private void initTitleBar() {
		titleBar.resetStyle();
		titleBar.showBackButton();
		titleBar.setTitle(getString(R.string.holder_info));
	}

	/**
	 * Both steps are empty, so only the title bar is set up.
	 */
	private void initViews() {

	}

	private void bindData() {

	}
}
