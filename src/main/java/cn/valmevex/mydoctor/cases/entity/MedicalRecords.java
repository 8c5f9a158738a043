package cn.valmevex.mydoctor.cases.entity;

import cn.valmevex.mydoctor.orders.entity.Hospital;

import java.util.ArrayList;

/**
 * A medical record of the user as the old API gives it: the hospital (by name, or the hospital
 * itself), the day ("yyyy-M-d"), a description and the image paths.
 */
public class MedicalRecords {

    private String id;
    private String hospitalName;
    private Hospital hospital;
    private String date;
    private String desc;
    private ArrayList<String> images;

    public String getId() {
        return id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
