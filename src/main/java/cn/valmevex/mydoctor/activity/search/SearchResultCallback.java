package cn.valmevex.mydoctor.activity.search;

import android.view.View;

import cn.valmevex.mydoctor.fragment.SearchResultFragment;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the hospitals, doctors and professionals found to their result lists, each shown only
 * when it has any; with none at all the no-result view shows.
 */
class SearchResultCallback extends HttpResponseHandler<YGSearchResult> {
    private final SearchActivity activity;

    SearchResultCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleData(YGSearchResult result) {
        if (result == null || (isEmpty(result.hospitals) && isEmpty(result.doctors) && isEmpty(result.professionals))) {
            activity.showNoResult();
            return;
        }
        activity.hideNoResult();
        show(activity.hospitalFragment, activity.hospitalTabView, result.hospitals);
        show(activity.doctorFragment, null, result.doctors);
        show(activity.professionalFragment, activity.professionalTitleView, result.professionals);
    }

    private void show(SearchResultFragment fragment, View title, List<?> items) {
        int visibility = isEmpty(items) ? View.GONE : View.VISIBLE;
        if (title != null) {
            title.setVisibility(visibility);
        }
        fragment.getView().setVisibility(visibility);
        fragment.setResults(items == null ? new ArrayList<Object>() : new ArrayList<Object>(items),
                SearchActivity.currentKeyword, activity.latitude, activity.longitude);
    }

    private static boolean isEmpty(List<?> items) {
        return items == null || items.isEmpty();
    }
}
