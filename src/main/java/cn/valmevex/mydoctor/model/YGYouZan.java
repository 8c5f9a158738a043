package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * Entry address of the shop.
 */
public class YGYouZan extends Entity {

    public String url;
}
