package cn.valmevex.mydoctor.model;

/**
 * Contact person sent in the "ordersInfo" list of a new order.
 */
public class YGOrderContacts {

    public String name;
    public String phoneNo;
}
