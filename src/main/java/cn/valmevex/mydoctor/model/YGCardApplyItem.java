package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * The member-card apply row of the welfare list. It carries no data of its own.
 */
public class YGCardApplyItem extends Entity {
}
