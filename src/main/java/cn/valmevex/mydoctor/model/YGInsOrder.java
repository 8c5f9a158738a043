package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * An insurance order of the user, listed from "/ins/orders".
 */
public class YGInsOrder extends Entity {
}
