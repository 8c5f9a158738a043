package cn.valmevex.mydoctor.activity.search;

import android.view.View;

/**
 * The clear button of the search box.
 */
class ClearClickListener implements View.OnClickListener {
    private final SearchActivity activity;

    ClearClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchActivity.accessClearSearchInput(activity, SearchActivity.accessSearchInput(activity));
    }
}
