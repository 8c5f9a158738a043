package cn.valmevex.mydoctor.fragment;

import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.YGWelfareCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGShop;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * Shop search results, filtered by the "name" query.
 */
public class SearchWelfareFragment extends SimpleListFragment<YGShop> {

	public SearchWelfareFragment() {
		super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/shops/search");
	}
	
	@Override
	protected void setupContent() {
		super.setupContent();
		showEmptyView();
	}

	private void showEmptyView() {
		View emptyView = inflater.inflate(R.layout.include_searching_empty_layout, null);
		final TextView titleText = (TextView) emptyView.findViewById(R.id.search_none);
		final TextView descText = (TextView) emptyView.findViewById(R.id.go_to_tv);
		titleText.setText(getString(R.string.search_welfare_empty_title));
		descText.setText(getString(R.string.search_welfare_empty_desc));
		
		bindEmptyView(emptyView);
	}
	
	@Override
	protected void registerViewTypes(EntityListAdapter.ViewTypes viewTypes) {
		viewTypes.addType(YGShop.class, R.layout.c_valmevex_welfare);
	}

	@Override
	protected ListViewCell createCell(Class type) {
		return new YGWelfareCell(activity, "search");
	}
	
	/**
	 * 查询优惠
	 * @param name
	 */
	public void searchByName(String name) {
		addFilter("name", name);

		// Before set-up the adapter is null: the first page, loaded once the list is set up,
		// carries the filter.
		if (adapter == null) {
			return;
		}
		
		// A null or empty name clears the current rows at once, but the data still reloads.
		if (StringUtils2.isNullOrEmpty(name)) {
			adapter.clear();
		}
		
		reloadData();
	}

}
