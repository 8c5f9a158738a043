package cn.valmevex.mydoctor.model.professional;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A parent-child link between two professionals, stored in SQLite with the id
 * "parentID:childID". A professional without subs is linked to itself.
 */
public class YGProfessionalRelation extends Entity {

    public String parentID;
    public String childID;
}
