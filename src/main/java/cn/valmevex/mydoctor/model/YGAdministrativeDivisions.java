package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * An administrative division (province, city or county) by its code, loaded into SQLite from a
 * bundled list. Queries are built from every public field, so all of them are Strings.
 */
public class YGAdministrativeDivisions extends Entity {

    public String cityCode;
    public String cityName;
}
