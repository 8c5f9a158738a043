package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * Result of a keyword search: the first hospitals, doctors and professionals found, with the
 * total count of each.
 */
public class YGSearching extends Entity {

    public int hospitalCount;
    public List<YGHospital> hospitalList;
    public int doctorCount;
    public List<YGDoctor> doctorList;
    public int professionalCount;
    public List<YGProfessional> professionalList;
}
