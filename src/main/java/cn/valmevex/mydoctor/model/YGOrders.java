package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * An order of a commodity item. status is "submitted", "cancel" or "completed".
 */
public class YGOrders extends Entity {

    public YGCommodity commodity;
    public YGCommodityItems commodityItem;
    public String status;
    public Date createdAt;
}
