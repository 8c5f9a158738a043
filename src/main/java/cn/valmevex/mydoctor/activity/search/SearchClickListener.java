package cn.valmevex.mydoctor.activity.search;

import android.view.View;

/**
 * The search button: searches what the box holds.
 */
class SearchClickListener implements View.OnClickListener {
    private final SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchActivity.accessRecordSearch(activity, SearchActivity.accessSearchInput(activity).getText().toString().trim());
    }
}
