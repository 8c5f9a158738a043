package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A detail page tab of an insurance product: its title, and either inline content or a url.
 */
public class YGInsTab extends Entity {

    public String text;
    public String content;
    public String url;
}
