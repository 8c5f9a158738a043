package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A body part to pick symptoms by, cached in SQLite and listed by ascending rank.
 */
public class YGBodyPart extends Entity {

    public String name;
    public int rank;
}
