package cn.valmevex.mydoctor.framework;

import java.util.List;

/**
 * Data source of a SimpleListFragment that also takes rows from its caller. Rows are read and
 * replaced by position.
 */
public class HospitalListLoader extends SimpleListFragment.EntityAdapter {

    public HospitalListLoader(SimpleListFragment fragment, String url) {
        fragment.super(url);
    }

    /**
     * With replace the rows take the place of the current ones; otherwise they are added before
     * the load-more row.
     */
    public void setData(List data, boolean replace) {
        addItems(data, replace);
    }

    public void reload() {
        refresh(null);
    }

    @Override
    public Entity getItem(int position) {
        return getEntity(position);
    }

    public void setItem(int position, Entity entity) {
        replaceEntity(position, entity);
    }

    public void updateItem(int position, Entity entity) {
        replaceEntity(position, entity);
    }
}
