package cn.valmevex.mydoctor.insurances.entity;

import cn.valmevex.mydoctor.base.ParcelableEntity;

/**
 * One of the user's insurance cards as the old API gives it.
 */
public class MyInsuranceItem extends ParcelableEntity {

    public static final Creator<MyInsuranceItem> CREATOR = creator(MyInsuranceItem.class);

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
