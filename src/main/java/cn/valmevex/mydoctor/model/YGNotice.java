package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * A notice to all users. A "WEB" notice with a url opens that page.
 */
public class YGNotice extends Entity {

    public String type;
    public String title;
    public String content;
    public String url;
    public Date createdAt;
}
