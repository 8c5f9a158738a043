/*
 * Wraps the list of hot searches, as YGSearchHot entries, in one entity.
 */
package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

public class YGSearchHotManager extends Entity {
    public List<YGSearchHot> hotList;
}
