package cn.valmevex.mydoctor.activity.search;

import android.view.View;

import cn.valmevex.mydoctor.adapter.SearchSuggestAdapter;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGSearchIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the suggested words under the search box, unless the box has changed since or a search
 * for the same word has already run.
 */
class SuggestCallback extends HttpResponseHandler<List<YGSearchIndex>> {
    private final SearchActivity activity;
    private final String term;

    SuggestCallback(SearchActivity activity) {
        this.activity = activity;
        this.term = activity.lastQuery;
    }

    @Override
    public void handleData(List<YGSearchIndex> data) {
        if (data == null || data.isEmpty() || term == null || !term.equals(activity.lastQuery)
                || term.equals(SearchActivity.currentKeyword)) {
            activity.resultListView.setVisibility(View.GONE);
            return;
        }
        List<String> words = new ArrayList<String>();
        for (YGSearchIndex index : data) {
            words.add(index.hanzi);
        }
        activity.resultListView.setAdapter(SearchActivity.accessSetSuggestionAdapter(activity,
                new SearchSuggestAdapter(activity, words)));
        activity.resultListView.setVisibility(View.VISIBLE);
    }
}
