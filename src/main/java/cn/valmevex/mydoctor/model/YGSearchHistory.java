/*
 * Data for SearchHistoryCell: its history words, which may be null or empty.
 */
package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

public class YGSearchHistory extends Entity {
    public List<HistoryWords> historyWordses;
}
