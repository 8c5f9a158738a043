package cn.valmevex.mydoctor.activity.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key: searches what the box holds.
 */
class SearchActionListener implements TextView.OnEditorActionListener {
    private final SearchActivity activity;

    SearchActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            SearchActivity.accessRecordSearch(activity, v.getText().toString().trim());
            return true;
        }
        return false;
    }
}
