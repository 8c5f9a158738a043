package cn.valmevex.mydoctor.model;

import java.util.Date;

/**
 * Result of parsing an ID card number. isTrue starts true and is cleared by each check that fails.
 */
public class YGIDCard {

    public String province;
    public String city;
    public String county;
    /**
     * true for male (odd sequence digit).
     */
    public boolean gender;
    public Date birthDay;
    public boolean isTrue = true;
}
