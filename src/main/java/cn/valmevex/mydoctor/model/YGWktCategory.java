package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

public class YGWktCategory extends Entity {

    public String name;
}
