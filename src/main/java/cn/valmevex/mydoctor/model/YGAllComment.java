package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * A user's comment on a news item.
 */
public class YGAllComment extends Entity {

    public YGUser user;
    public String desc;
    public Date createdAt;
}
