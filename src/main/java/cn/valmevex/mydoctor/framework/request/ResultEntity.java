package cn.valmevex.mydoctor.framework.request;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * An Entity subclass holding one public int named data.
 */
public class ResultEntity<T> extends Entity {
    public int data;
}
