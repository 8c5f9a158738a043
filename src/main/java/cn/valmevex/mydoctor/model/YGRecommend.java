package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A page the user recommends (shares) to others.
 */
public class YGRecommend extends Entity {

    public String userId;
    public String url;
}
