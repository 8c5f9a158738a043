package cn.valmevex.mydoctor.orders.entity;

import cn.valmevex.mydoctor.base.ParcelableEntity;

/**
 * An insurance company as the old API gives it; its plans come as Plans tagged with its id.
 */
public class Insurances extends ParcelableEntity {

    public static final Creator<Insurances> CREATOR = creator(Insurances.class);

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
