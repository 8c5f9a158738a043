/*
 * Shows HotSearchHospitalFragment under a title that depends on an optional "keyword" intent
 * extra. With a keyword the title reads as a search result for it, and without one it is the
 * hot-search title. The keyword must be read before the fragment is set up, because initFragment
 * checks it. Pause and resume are reported to the Umeng and Baidu agents.
 */
package cn.valmevex.mydoctor.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.HotSearchHospitalFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class HotSearchHospitalActivity extends BaseActivity {

	private Context context;
	private HotSearchHospitalFragment fragment;

	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned first so that onResume and onPause, which run later, can resolve strings
		// through it.
		context = this;
		loadKeyword();
		initFragment();
		initTitle();
		initHotSearchViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_hot_search_hospitals;
	}

	private void initTitle() {
		navigationBar.showLeftArrow();
	}

	private void initFragment() {
		// Looking the fragment up by the "SEARCHHOS" tag reuses one the fragment manager has
		// already restored, so a recreated activity does not add a second copy.
		fragment = (HotSearchHospitalFragment) getSupportFragmentManager().findFragmentByTag("SEARCHHOS");
		if (fragment == null) {
			fragment = HotSearchHospitalFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "SEARCHHOS").commit();
		}
		// Only a non-empty keyword leads to applyKeyword.
		if (!TextUtils.isEmpty(keyword)) {
			applyKeyword();
		}
	}

	private void initHotSearchViews() {

	}

	private void loadKeyword() {
		Intent intent = getIntent();
		// A missing extra sets keyword to null and replaces the "" default. initFragment's isEmpty
		// check covers both cases.
		keyword = intent.getStringExtra("keyword");
		if (keyword != null) {
			// For example, a keyword "abc" gives the localized search-result prefix followed by
			// "abc".
			navigationBar.setTitle(getResources().getString(R.string.text_search_result_for) + keyword);
		}
		else {
			navigationBar.setTitle(getString(R.string.title_hot_search_hospital));
		}
	}

	private void applyKeyword() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onPageStart(this, context.getResources().getString(R.string.title_hot_search_hospital));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPageEnd(this, context.getResources().getString(R.string.title_hot_search_hospital));
	}
}
