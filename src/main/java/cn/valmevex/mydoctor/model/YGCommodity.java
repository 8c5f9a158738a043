package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;

import java.util.Date;
import java.util.List;

/**
 * A service package sold in the welfare shop. Its prices come from its commodityItems, which hold
 * them in cents; the getters below give yuan. Without items every price getter gives -1.
 */
public class YGCommodity extends Entity {

    private static final String YUAN = "\uffe5";

    public String name;
    public String nameDesc;
    public String imgSmall;
    public String imgLarge;
    public String url;
    public String yhDesc;
    public List<YGWelfareClass> yh;
    public List<YGCommodityItems> commodityItems;
    public YGCommodityCategory commodityCategory;
    public String commodityDesc;
    /**
     * Agreement shown before ordering.
     */
    public String argument;
    public Date expires;
    public boolean shareStatus;
    public String shareTitle;
    public String shareContent;
    public String shareImg;

    public double getMinYGPrice() {
        return findPrice(true, false);
    }

    public double getMaxYGPrice() {
        return findPrice(true, true);
    }

    public double getMinPrice() {
        return findPrice(false, false);
    }

    public double getMaxPrice() {
        return findPrice(false, true);
    }

    /**
     * "￥" and the integer part of the lowest price, e.g. "￥123" for 123.45.
     */
    public String getMinYGPriceInteger() {
        return YUAN + NumberFormatUtils.getIntegerPart(getMinYGPrice());
    }

    /**
     * The decimal part of the lowest price, e.g. ".45" for 123.45.
     */
    public String getMinYGPriceDecimal() {
        return NumberFormatUtils.getDecimalPart(getMinYGPrice());
    }

    public String getMaxYGPriceInteger() {
        return YUAN + NumberFormatUtils.getIntegerPart(getMaxYGPrice());
    }

    public String getMaxYGPriceDecimal() {
        return NumberFormatUtils.getDecimalPart(getMaxYGPrice());
    }

    /**
     * The lowest original price written out, e.g. "￥123.45".
     */
    public String getMinPriceFormat() {
        return formatPrice(getMinPrice());
    }

    public String getMaxPriceFormat() {
        return formatPrice(getMaxPrice());
    }

    private static String formatPrice(double price) {
        return YUAN + NumberFormatUtils.getIntegerPart(price) + NumberFormatUtils.getDecimalPart(price);
    }

    /**
     * The lowest or highest item price in yuan, of the YG price or the original price. Null items
     * are skipped; -1 when no item is left.
     */
    private double findPrice(boolean ygPrice, boolean highest) {
        double result = -1;
        boolean found = false;
        if (commodityItems != null) {
            for (YGCommodityItems item : commodityItems) {
                if (item == null) {
                    continue;
                }
                double price = (ygPrice ? item.ygPrice : item.price) / 100d;
                if (!found || (highest ? price > result : price < result)) {
                    result = price;
                    found = true;
                }
            }
        }
        return result;
    }
}
