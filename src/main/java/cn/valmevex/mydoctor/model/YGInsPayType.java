package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * How an insurance order is paid: payType "url" opens url, "script" runs payScript.
 */
public class YGInsPayType extends Entity {

    public String payType;
    public String url;
    public String payScript;
}
