package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * One part of a medical record (record, prescriptions, reports, fee list...), named by name, with
 * the file names of its images. _type is "MedicalRecordItem", kept so the JSON stored in
 * YGMedicalRecord.itemsJSON maps back to this class.
 */
public class YGMedicalRecordItem extends Entity {

    public String name;
    public String title;
    public String context;
    public List<String> images;
}
