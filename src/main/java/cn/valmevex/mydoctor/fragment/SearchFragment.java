/*
 * Shows search history in a list whose adapter the caller supplies, with an empty-state view when
 * it has no rows, and reports page start and end to Umeng analytics on resume and pause.
 */
package cn.valmevex.mydoctor.fragment;

import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.HistoryAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.view.widget.MyListView;

import com.umeng.analytics.MobclickAgent;

public class SearchFragment extends BaseFragment {
	private ListView listView;

	public SearchFragment() {
		super(R.layout.search_fragment);
	}

	@Override
	protected void initViews() {
		listView = (MyListView) findView(R.id.lv_health_info);
		listView.setEmptyView(findView(R.id.normal_empty_layout));
	}

	/**
	 * Works only after initViews has found the list view.
	 */
	public void setAdapter(HistoryAdapter adapter) {
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchFragment");
	}
}
