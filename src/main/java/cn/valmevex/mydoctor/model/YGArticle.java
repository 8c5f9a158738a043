package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A news article linked to a hospital or a doctor.
 */
public class YGArticle extends Entity {

    public YGNews news;
}
