package cn.valmevex.mydoctor.activity.search;

import android.os.AsyncTask;

import cn.valmevex.mydoctor.model.HistoryWords;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the saved search history (newest first) and shows it when there is any.
 */
class HistoryLoadTask extends AsyncTask<Void, Void, List<HistoryWords>> {
    private final SearchActivity activity;

    HistoryLoadTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<HistoryWords> doInBackground(Void... voids) {
        try {
            return SwordfishHelper.getClient((short) 1).findAll(HistoryWords.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<HistoryWords>();
        }
    }

    @Override
    protected void onPostExecute(List<HistoryWords> history) {
        activity.hasLoaded = true;
        if (history != null && !history.isEmpty()) {
            SearchActivity.accessRefreshHistory(activity, history, false);
            activity.historyCell.setHistoryWords(activity.historyWords);
        }
    }
}
