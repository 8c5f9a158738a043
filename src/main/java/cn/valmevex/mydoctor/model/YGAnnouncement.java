package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A system announcement text, e.g. the booking notice.
 */
public class YGAnnouncement extends Entity {

    public String content;
}
