/*
 * Renders the user's search-history words as tappable chips in a FlowLayout and reports chip taps
 * and the clear action to an optional OnWordActionListener. setWords replaces the entity's list,
 * rebuilds the chips and then shows the history block. hideHistory and showHistory only toggle the
 * visibility of ll_history. With no listener set, taps and clear do nothing.
 */
package cn.valmevex.mydoctor.cell.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseViewCell;
import cn.valmevex.mydoctor.model.search.HotSearchCellData;
import cn.valmevex.mydoctor.model.search.SearchHistoryWord;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import java.util.Iterator;
import java.util.List;

public class SearchHistoryWordsCell extends
		BaseViewCell<HotSearchCellData<SearchHistoryWord>> {

	OnWordActionListener listener2;

	public SearchHistoryWordsCell(Context context) {
		super(context);
	}

	@Override
	public void updateView() {
		// A null or empty list skips the whole rebuild, so chips from an earlier list stay on
		// screen and the clear action is not bound in this pass.
		if (entity.dataList != null && !entity.dataList.isEmpty()) {
			final FlowLayout fl = (FlowLayout) findView(R.id.fl_search_history_words);
			// Clearing first keeps repeated updates from appending a second copy of every chip.
			fl.removeAllViews();
			fl.setHorizontalSpacing(10);

			for (Iterator iterator = entity.dataList.iterator(); iterator
					.hasNext();) {
				final SearchHistoryWord word = (SearchHistoryWord) iterator
						.next();
				View view = View.inflate(context, R.layout.item_hot_search,
						null);
				TextView textName = (TextView) view
						.findViewById(R.id.tv_hot_name);
				textName.setText(word.getWord());
				fl.addView(view);

				// The listener field is read at tap time, so a listener set after updateView still
				// receives the clicks.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (listener2 != null) {
							listener2.onWordClick(word);
						}
					}
				});
			}
			// "clear" is dispatched to onClickClear
			bindClick(R.id.tv_clear_history_words,
					"clear");
		}
	}

	public void onClickClear(View view) {
		if (listener2 != null) {
			listener2.onClear();
		}
	}

	public void setWords(List<SearchHistoryWord> words) {
		entity.dataList = words;
		updateView();
		showHistory();
	}

	public void hideHistory() {
		hideViewById(R.id.ll_history);
	}

	public void showHistory() {
		showViewById(R.id.ll_history);
	}

	public void setListener(OnWordActionListener listener) {
		this.listener2 = listener;
	}

	public static interface OnWordActionListener {
		void onWordClick(SearchHistoryWord word);
		void onClear();
	}

}
