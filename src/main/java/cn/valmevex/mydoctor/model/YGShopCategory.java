package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

public class YGShopCategory extends Entity {

    public String name;
}
