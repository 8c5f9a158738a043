package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * Whether the popup of an activity is still shown to a user (or device). Stored in SQLite and
 * matched on every public String field, so needShow is the only other field.
 */
public class YGActivityShow extends Entity {

    public String activityID;
    public String userID;
    public boolean needShow;
}
