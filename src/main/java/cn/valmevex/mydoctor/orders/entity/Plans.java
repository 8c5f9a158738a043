package cn.valmevex.mydoctor.orders.entity;

import cn.valmevex.mydoctor.base.ParcelableEntity;

/**
 * An insurance plan as the old API gives it; company is the id of the company that offers it.
 */
public class Plans extends ParcelableEntity {

    public static final Creator<Plans> CREATOR = creator(Plans.class);

    private String id;
    private String name;
    private String company;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
