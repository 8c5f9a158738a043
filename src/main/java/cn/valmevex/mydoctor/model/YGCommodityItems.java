package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * One purchasable variant of a commodity. Prices are in cents.
 */
public class YGCommodityItems extends Entity {

    public String name;
    public int price;
    public int ygPrice;
}
