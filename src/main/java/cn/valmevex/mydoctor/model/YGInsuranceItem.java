package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * An insurance the user holds: the plan name, the card details and the duties and limits the
 * user has entered. status is "reviewing", "valid" or "invalid".
 */
public class YGInsuranceItem extends Entity {

    public String name;
    public String fullName;
    public String number;
    public String status;
    public Date endDate;
    /**
     * Outpatient limit in yuan; -1 when not set.
     */
    public int outLimit;
    /**
     * Inpatient limit in yuan; -1 when not set.
     */
    public int inLimit;
    public List<String> images;
    public List<YGInsuranceAttribute> attributes;
    public YGInsuranceCompany company;

    public YGInsuranceItem() {
    }

    /**
     * The outpatient limit as an amount, e.g. 12000 gives "\uffe512,000".
     */
    public String getOutLimitString() {
        return formatLimit(outLimit);
    }

    /**
     * The inpatient limit as an amount, e.g. 500 gives "\uffe5500".
     */
    public String getinLimitString() {
        return formatLimit(inLimit);
    }

    private static String formatLimit(int limit) {
        return "\uffe5" + new DecimalFormat("#,##0").format(limit);
    }
}
