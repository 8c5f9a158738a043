/*
 * An entity with no fields or methods of its own beyond those of Entity.
 */
package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

public class YGSearchMore extends Entity {
}
