package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A home page advertisement image.
 */
public class YGAdvertise extends Entity {

    public String image;
}
