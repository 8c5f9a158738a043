package cn.valmevex.mydoctor.orders.entity;

import cn.valmevex.mydoctor.base.ParcelableEntity;

/**
 * The field a doctor practises in, as the old API gives it.
 */
public class Professional extends ParcelableEntity {

    public static final Creator<Professional> CREATOR = creator(Professional.class);

    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
