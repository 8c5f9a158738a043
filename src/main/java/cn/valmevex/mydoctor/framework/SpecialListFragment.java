package cn.valmevex.mydoctor.framework;

/**
 * SimpleListFragment whose screens name their data source ApiSource. A path given to the
 * constructor is loaded through an ApiSource.
 */
public abstract class SpecialListFragment<T extends Entity> extends SimpleListFragment<T> {

    public SpecialListFragment(int layoutId, int refreshLayoutId, int listViewId, boolean autoLoad) {
        super(layoutId, refreshLayoutId, listViewId, autoLoad);
    }

    public SpecialListFragment(int layoutId, int refreshLayoutId, int listViewId, boolean autoLoad, String path) {
        super(layoutId, refreshLayoutId, listViewId, autoLoad, path);
    }

    @Override
    protected EntityAdapter createAdapter(String url) {
        return new ApiSource(url);
    }

    public class ApiSource extends EntityAdapter {
        public ApiSource(String url) {
            super(url);
        }
    }
}
