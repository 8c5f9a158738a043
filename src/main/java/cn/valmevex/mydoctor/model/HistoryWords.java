package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * A searched keyword with the time it was last searched.
 */
public class HistoryWords extends Entity {

    public String names;
    public Date created_at;

    /** For the local store, which reads saved words back into new instances. */
    public HistoryWords() {
    }

    public HistoryWords(String id, String names, Date created_at) {
        this.id = id;
        this.names = names;
        this.created_at = created_at;
    }

    public String getNames() {
        return names;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }
}
