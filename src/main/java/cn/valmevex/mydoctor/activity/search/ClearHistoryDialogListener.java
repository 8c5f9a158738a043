package cn.valmevex.mydoctor.activity.search;

import cn.valmevex.mydoctor.model.HistoryWords;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

/**
 * Confirming (action 1) empties the search history, shown and saved.
 */
class ClearHistoryDialogListener implements DialogHelper.ActionListener {
    private final SearchActivity activity;

    ClearHistoryDialogListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(int actionId) {
        if (actionId != 1) {
            return;
        }
        activity.historyWords.clear();
        activity.historyNames.clear();
        SearchActivity.accessSetHistoryDirty(activity, true);
        activity.refreshHistoryView();
        try {
            SwordfishHelper.getClient((short) 1).deleteAll(HistoryWords.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
