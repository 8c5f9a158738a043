/*
 * Builds the hot-search section: a title taken from the first keyword's category, and one
 * FlowLayout chip per keyword. Tapping a chip logs the keyword as events with Umeng and Baidu
 * statistics, then hands it to the OnKeywordClickListener given through setListener. refresh is
 * the entry point and rebuilds the section from entity.dataList each time.
 */
package cn.valmevex.mydoctor.cell.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGSearchingKeyword;
import cn.valmevex.mydoctor.model.search.HotSearchCellData;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @类描述：热门搜索
 */
public class SearchingHotCell extends
		ListViewCell<HotSearchCellData<YGSearchingKeyword>> {

	/**
	 * Shared event payload. Each tap clears it and then puts the tapped keyword under "name", so
	 * it holds one entry when it is sent.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	public SearchingHotCell(Context context) {
		super(context);
	}

	@Override
	public void onRecycle() {

	}

	@Override
	public void refresh() {
		renderKeywords();
	}

	private void renderKeywords() {
		FlowLayout fl = (FlowLayout) findView(R.id.fl_hot_search);
		TextView tvSection = (TextView) findView(R.id.tv_search_section);
		// A null or empty list blanks the title but returns before removeAllViews, so chips from
		// an earlier refresh remain.
		if (entity.dataList == null || entity.dataList.size() == 0) {
			tvSection.setText("");
			return;
		}
		fl.removeAllViews();
		fl.setHorizontalSpacing(10);
		int length = entity.dataList.size();
		for (int i = 0; i < length; i++) {
			final YGSearchingKeyword keyword = entity.dataList.get(i);
			// Only the first keyword sets the title, so a list mixing categories is labelled by
			// its first entry. A null category on that entry leaves the previous title unchanged.
			if (i == 0 && keyword.searchCategory != null) {
				tvSection.setText(keyword.searchCategory.name);
			}
			View view = View.inflate(context, R.layout.item_hot_search,
					null);
			TextView textName = (TextView) view.findViewById(R.id.tv_hot_name);
			textName.setText(entity.dataList.get(i).keyword);
			// The click is bound to the TextView rather than to the inflated root view, so only
			// the text area responds.
			textName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 友盟统计热门搜索词
					params.clear();
					params.put("name", keyword.keyword);
					MobclickAgent.onEvent(context,
							"Hot_Search", params);
					MobclickAgent.onEventValue(context,
							"Search_Suggest_Count", params, 1); // 热门搜索的搜索词

					// 百度统计热门搜索词
					StatService
							.onEvent(context, "Search", "点击热门");
					StatService.onEvent(context,
							"Search_Suggest_Count", keyword.keyword);
					
					listener.onKeywordClick(keyword);
				}
			});
			fl.addView(view);
		}
	}

	private OnKeywordClickListener listener;

	public void setListener(OnKeywordClickListener listener) {
		this.listener = listener;
	}

	public static interface OnKeywordClickListener {
		void onKeywordClick(YGSearchingKeyword keyword);
	}
}
