package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

public class YGCommodityCategory extends Entity {

    public String name;
}
