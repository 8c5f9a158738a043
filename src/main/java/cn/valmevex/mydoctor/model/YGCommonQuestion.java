package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A frequently asked question of the customer service page.
 */
public class YGCommonQuestion extends Entity {

    public String question;
    public String answer;
}
