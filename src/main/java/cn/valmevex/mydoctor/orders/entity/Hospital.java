package cn.valmevex.mydoctor.orders.entity;

import cn.valmevex.mydoctor.base.ParcelableEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A hospital as the old API gives it. Numbers (stars, coordinates) come as text. The local store
 * keeps the plain fields; lists and nested objects come only from the API.
 */
public class Hospital extends ParcelableEntity {

    public static final Creator<Hospital> CREATOR = creator(Hospital.class);

    private String id;
    private String name;
    private String tinyName;
    private String shortName;
    private String address;
    private String phoneNumber;
    private String brief;
    private String desc;
    private String starCount;
    private String totalStar;
    private String latitude;
    private String longitude;
    private ArrayList<String> images;
    private List<Sales> sales;
    private Insurance insurance;
    private ArrayList<Department> departments;

    /** The part of the bill the user's insurance pays here, as a fraction ("0.8"). */
    public static class Insurance implements Serializable {
        private String percent;

        public String getPercent() {
            return percent;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTinyName() {
        return tinyName;
    }

    public void setTinyName(String tinyName) {
        this.tinyName = tinyName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBrief() {
        return brief;
    }

    public String getDesc() {
        return desc;
    }

    public String getStarCount() {
        return starCount;
    }

    public String getTotalStar() {
        return totalStar;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public List<Sales> getSales() {
        return sales;
    }

    public Insurance getInsurance() {
        return insurance;
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }
}
