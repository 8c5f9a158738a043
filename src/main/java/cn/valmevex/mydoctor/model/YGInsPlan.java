package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * One plan of an insurance product on sale.
 */
public class YGInsPlan extends Entity {

    public String title;
    /**
     * Price in hundredths of a yuan.
     */
    public int price;
    /**
     * Path of the holder form, relative to the insurance host.
     */
    public String formUrl;
}
