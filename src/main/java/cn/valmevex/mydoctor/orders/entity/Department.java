package cn.valmevex.mydoctor.orders.entity;

import cn.valmevex.mydoctor.base.ParcelableEntity;

/**
 * A department (professional field) as the old API gives it.
 */
public class Department extends ParcelableEntity {

    public static final Creator<Department> CREATOR = creator(Department.class);

    private String id;
    private String name;
    private String shortName;
    private String phoneNumber;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
