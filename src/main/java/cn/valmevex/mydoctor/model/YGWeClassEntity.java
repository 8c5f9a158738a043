package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * The header row of the course section. It carries no data of its own.
 */
public class YGWeClassEntity extends Entity {
}
