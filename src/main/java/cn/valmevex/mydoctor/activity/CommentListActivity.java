/*
 * Shows the comment list for one hospital or one doctor, chosen by the "isHospital" and "id"
 * intent extras. initListeners reads those extras and hosts a CommentListFragment built from them.
 * onResume and onPause report the page to two analytics services under the same title.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.CommentListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class CommentListActivity extends BaseActivity {

	CommentListFragment commentListFragment;
	public String entityId;
	public boolean isHospital;
	private YGHospital hospital;
	private YGDoctor doctor;

	@Override
	protected int getLayoutId() {
		return R.layout.a_comment_list;
	}

	@Override
	protected void initViews() {
		navigationBar.showLeftArrow();
		navigationBar.setTitle(context.getResources().getString(R.string.nav_title_comment_list));
	}
	
	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {
		Intent intent = getIntent();
		// Defaults to false, so an intent without the flag is treated as a doctor.
		isHospital = intent.getBooleanExtra("isHospital", false);
		if (isHospital) {
			entityId = intent.getStringExtra("id");
			hospital = new YGHospital();
			hospital.id = entityId;
		} else {
			entityId = intent.getStringExtra("id");
			doctor = new YGDoctor();
			doctor.id = entityId;
		}

		// The fragment is only created after entityId and isHospital are set, because they are
		// passed into newInstance.
		initFragment();
	}

	private void initFragment() {
		commentListFragment = CommentListFragment.newInstance(isHospital, entityId);
		// Replacing under the "LIST" tag keeps a single list fragment in the container.
		// commitAllowingStateLoss lets the commit go through even after state is saved, but then
		// the change may be lost if the activity is restored.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_comment, commentListFragment,
						"LIST").commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page name passed to onPageStart must match the one in onPageEnd so the two calls
		// pair up as one page visit.
		StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_comment_list));
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_comment_list));
	}

}
