package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * A coupon the user holds: the coupon itself (redeem), its code (displayNumber) and whether the
 * user has opened it.
 */
public class YGUserRedeem extends Entity {

    public boolean read;
    public String displayNumber;
    public Redeem redeem;

    /**
     * The coupon. Its page is url, or descHTML when there is no url. JsonEntityMapper loads it by
     * "_type" "UserRedeem$Redeem".
     */
    public static class Redeem extends Entity {

        public String title;
        public Date startDate;
        public Date expires;
        public String url;
        public String descHTML;
    }
}
