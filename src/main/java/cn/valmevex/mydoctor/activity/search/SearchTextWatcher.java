package cn.valmevex.mydoctor.activity.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Asks for suggestions while a keyword is typed; an emptied box hides them and goes back to the
 * hot words and history.
 */
class SearchTextWatcher implements TextWatcher {
    private final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String term = s.toString().trim();
        activity.lastQuery = term;
        if (term.length() > 0) {
            SearchActivity.accessRequestSuggestions(activity, term);
        } else {
            activity.resultListView.setVisibility(View.GONE);
            activity.resultContainer.setVisibility(View.GONE);
            activity.hotContainer.setVisibility(View.VISIBLE);
            activity.hideNoResult();
        }
    }
}
