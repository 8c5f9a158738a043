package cn.valmevex.mydoctor.activity.search;

import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGSearchHot;

import java.util.List;

/**
 * The hot words, shown in groups under the history.
 */
class HotSearchCallback extends HttpResponseHandler<List<YGSearchHot>> {
    private final SearchActivity activity;

    HotSearchCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleData(List<YGSearchHot> data) {
        if (data != null && !data.isEmpty() && !activity.hotLoaded) {
            activity.hotLoaded = true;
            SearchActivity.accessShowHotModels(activity, data);
        }
    }
}
