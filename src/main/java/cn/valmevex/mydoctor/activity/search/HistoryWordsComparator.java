package cn.valmevex.mydoctor.activity.search;

import cn.valmevex.mydoctor.model.HistoryWords;

import java.util.Comparator;

/**
 * The latest searched word first; a word without a time goes last.
 */
class HistoryWordsComparator implements Comparator<HistoryWords> {

    HistoryWordsComparator(SearchActivity activity) {
    }

    @Override
    public int compare(HistoryWords a, HistoryWords b) {
        if (a.getCreated_at() == null || b.getCreated_at() == null) {
            return a.getCreated_at() == null ? (b.getCreated_at() == null ? 0 : 1) : -1;
        }
        return b.getCreated_at().compareTo(a.getCreated_at());
    }
}
