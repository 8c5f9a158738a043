package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A health news item shown in a web page.
 */
public class YGNews extends Entity {

    public String title;
    public String content;
    public String banner;
    public String url;
    /**
     * Page views.
     */
    public int pv;
    public boolean hot;
    public int commentCount;
    public boolean share;
    public String shareImg;
    public String shareContent;
    public String shareTitle;
}
