package cn.valmevex.mydoctor.activity.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * A tapped suggestion goes into the search box and is searched.
 */
class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchActivity activity;

    SuggestionItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyword = activity.suggestionAdapter.getItem(position);
        EditText input = SearchActivity.accessSearchInput(activity);
        input.setText(keyword);
        input.setSelection(keyword.length());
        activity.resultListView.setVisibility(View.GONE);
        SearchActivity.accessRecordSearch(activity, keyword);
    }
}
