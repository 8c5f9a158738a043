/*
 * Groups search results into separate lists of hospitals, doctors and professionals.
 */
package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

public class YGSearchResult extends Entity {
    public List<YGHospital> hospitals;
    public List<YGDoctor> doctors;
    public List<YGProfessional> professionals;
}
