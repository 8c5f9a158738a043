package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A welfare shop page: a web page at url, with its share settings.
 */
public class YGShop extends Entity {

    public String name;
    public String url;
    public boolean share;
    public String shareTitle;
    public String shareContent;
    public String shareImg;
}
