package cn.valmevex.mydoctor.model.search;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * A word the user searched, stored in SQLite and listed newest searchDate first.
 */
public class SearchHistoryWord extends Entity {

    public String word;
    public Date searchDate;

    /**
     * For the database, which creates rows by reflection.
     */
    public SearchHistoryWord() {
    }

    public SearchHistoryWord(String id, String word, Date searchDate) {
        this.id = id;
        this.word = word;
        this.searchDate = searchDate;
    }

    public String getWord() {
        return word;
    }

    public Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }
}
