package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A category of health news, one tab of the news screen.
 */
public class YGNewsCategory extends Entity {

    public String name;
}
