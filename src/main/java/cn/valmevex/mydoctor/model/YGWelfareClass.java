package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A welfare badge of a commodity: its text and its colour string.
 */
public class YGWelfareClass extends Entity {

    public String name;
    public String color;
}
