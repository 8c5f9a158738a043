package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * Links a hospital to a professional it offers. Cached in SQLite per city, with the id
 * "hospitalId:professionalId:cityID".
 */
public class YGHospitalProfessional extends Entity {

    public String hospitalId;
    public String professionalId;
    /**
     * Local column: the city the link was loaded for.
     */
    public String cityID;
}
