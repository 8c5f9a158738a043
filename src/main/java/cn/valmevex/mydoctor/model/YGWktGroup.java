package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A course chat group. hxId is its chat group id; isMember and isAdmin describe the current user;
 * count is the number of members.
 */
public class YGWktGroup extends Entity {

    public String hxId;
    public boolean isMember;
    public boolean isAdmin;
    public String noticeTitle;
    public String noticeContent;
    public int count;
}
