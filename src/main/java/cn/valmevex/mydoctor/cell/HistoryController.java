package cn.valmevex.mydoctor.cell;

import cn.valmevex.mydoctor.model.HistoryWords;

/**
 * Told when a word of the search history is tapped.
 */
public interface HistoryController {
    void onHistoryItemClick(HistoryWords historyWord);
}
