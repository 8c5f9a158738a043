package cn.valmevex.mydoctor.model.search;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * The words one search cell shows: history words or the hot keywords of one category.
 */
public class HotSearchCellData<T> extends Entity {

    public List<T> dataList;
}
