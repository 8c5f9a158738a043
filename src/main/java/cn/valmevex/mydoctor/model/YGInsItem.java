package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * An insurance product on sale. status is "SELL" while it can be bought; count is the stock
 * left and sold the number already sold.
 */
public class YGInsItem extends Entity {

    public String title;
    public String desc;
    public String cover;
    public String status;
    public int sold;
    public int count;
    /**
     * Text shown in the confirmation dialog before buying.
     */
    public String declaration;
    public List<YGInsPlan> plan;
    public List<YGInsTab> tabs;
}
