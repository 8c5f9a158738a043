/*
 * Hosts a SearchHospitalFragment under a title built from the optional "keyword" Intent extra.
 * onCreate stores the context, sets up the action bar, reads the keyword to choose the title, then
 * attaches the fragment. The fragment is found by the tag "SEARCHHOS" before a new one is created,
 * so a recreated activity reuses the restored fragment rather than adding a second one. onResume
 * and onPause report the page to Umeng and Baidu statistics.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.SearchHospitalFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 医院搜索
 *
 *
 */
public class SearchHospitalActivity extends BaseActivity {
	/**
	 * Set in onCreate and read in onResume and onPause.
	 */
	private Context context;
	private SearchHospitalFragment fragment;
	/**
	 * Starts as "" but becomes null when the Intent has no "keyword" extra; TextUtils.isEmpty
	 * treats null and "" alike.
	 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initTitle();
		setupListeners();
		readKeyword();
		showFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search_hospital;
	}

	private void initTitle() {
		ActionBarHelper.init();
	}

	private void showFragment() {
		// The tag lookup finds the fragment that the FragmentManager restored after recreation, so
		// the add below runs only on a fresh start.
		fragment = (SearchHospitalFragment) getSupportFragmentManager().findFragmentByTag("SEARCHHOS");
		if (fragment == null) {
			fragment = SearchHospitalFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.search_hospital_frame_layout, fragment, "SEARCHHOS")
					.commit();
		}

		if (!TextUtils.isEmpty(keyword)) {
			initSearch();
		}
	}

	private void setupListeners() {}

	private void readKeyword() {
		keyword = getIntent().getStringExtra("keyword");
		// With a keyword, the title is the search prefix string followed by the keyword; otherwise
		// the default search title is used.
		if (keyword != null) {
			ActionBarHelper.setTitle(getResources().getString(R.string.hos_search)
					+ keyword);
		} else {
			ActionBarHelper.setTitle(getString(R.string.txt_search_hospital_title));
		}
	}

	private void initSearch() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onPageStart(this, context.getResources().getString(R.string.txt_search_hospital_title));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPageEnd(this, context.getResources().getString(R.string.txt_search_hospital_title));
	}
}
