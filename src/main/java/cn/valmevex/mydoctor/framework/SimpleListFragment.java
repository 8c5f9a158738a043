package cn.valmevex.mydoctor.framework;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list screen over one API path. The subclass registers a layout per entity class and
 * creates the cells; the request parameters are kept here and sent with every page.
 *
 * The data source may be given as a path to the constructor or assigned to any of the source
 * fields (adapter, dataSource, entityAdapter, apiSource, apiPath, listLoader, loader). The one
 * assigned last is bound to the list, and all the fields then refer to it.
 *
 * After the list is bound, the hooks run in this order: onContentReady, onPrepareList,
 * onInitialize, initEmptyView, prepareEmptyState, then the BaseFragment set-up hooks. A fragment
 * built with autoLoad loads its first page through reloadData once the view exists.
 */
public abstract class SimpleListFragment<T extends Entity> extends ListFragment<SimpleListFragment<T>.EntityAdapter> {

    protected EntityAdapter dataSource;
    protected EntityAdapter entityAdapter;
    protected EntityAdapter apiSource;
    protected EntityAdapter apiPath;
    protected HospitalListLoader listLoader;
    protected HospitalListLoader loader;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected String path;

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private EntityAdapter boundAdapter;
    private List<EntityAdapter> seenSources = Collections.emptyList();
    private boolean wasLoggedIn;

    public SimpleListFragment(int layoutId, int listViewId, boolean autoLoad) {
        super(layoutId, listViewId, autoLoad);
    }

    public SimpleListFragment(int layoutId, int refreshLayoutId, int listViewId, boolean autoLoad) {
        super(layoutId, refreshLayoutId, listViewId, autoLoad);
    }

    public SimpleListFragment(int layoutId, int refreshLayoutId, int listViewId, boolean autoLoad, String path) {
        super(layoutId, refreshLayoutId, listViewId, autoLoad);
        this.path = path;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Set-up
    ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void setupViews() {
        setupContent();
        runSetupHooks();
    }

    /**
     * Binds the list, its header, footer and pull-to-refresh, then runs the content hooks.
     */
    protected void setupContent() {
        ensureAdapter();
        super.setupViews();
        swipeRefreshLayout = refreshLayout;
        if (refreshLayout != null) {
            // Pulling reloads through onRefresh(true), which subclasses may take over.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onLoadMore();
                    SimpleListFragment.this.onRefresh(true);
                }
            });
        }
        onContentReady();
        onPrepareList();
        onInitialize();
        initEmptyView();
        prepareEmptyState();
    }

    /**
     * Binds a source assigned since the list was set up; subclasses that assign one in initViews
     * call this after it.
     */
    @Override
    protected void initViews() {
        ensureAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EntityAdapter source = ensureAdapter();
        if (loadWhenEmpty && source != null && !source.hasContentEntities()) {
            reloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login while this screen was hidden is reported once on the next resume.
        boolean loggedIn = isLoggedIn();
        if (loggedIn && !wasLoggedIn) {
            refreshOnLogin();
        }
        wasLoggedIn = loggedIn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasLoggedIn = isLoggedIn();
    }

    /**
     * Picks the source field assigned since the last call, or builds a source from the constructor
     * path, and binds it to the list if the list already exists. Returns null while there is
     * neither.
     */
    protected EntityAdapter ensureAdapter() {
        List<EntityAdapter> current = sourceFields();
        EntityAdapter source = boundAdapter;
        for (int i = 0; i < current.size(); i++) {
            EntityAdapter candidate = current.get(i);
            EntityAdapter seen = i < seenSources.size() ? seenSources.get(i) : null;
            if (candidate != null && candidate != seen) {
                source = candidate;
                break;
            }
        }
        if (source == null && path != null) {
            source = createAdapter(path);
        }
        if (source != null && source != boundAdapter) {
            boundAdapter = source;
            adapter = source;
            dataSource = source;
            entityAdapter = source;
            apiSource = source;
            apiPath = source;
            if (source instanceof HospitalListLoader) {
                listLoader = (HospitalListLoader) source;
                loader = (HospitalListLoader) source;
            }
            if (listView != null) {
                bindAdapter(source);
            }
        }
        seenSources = sourceFields();
        return source;
    }

    private List<EntityAdapter> sourceFields() {
        return Arrays.asList(adapter, dataSource, entityAdapter, apiSource, apiPath, listLoader, loader);
    }

    protected EntityAdapter createAdapter(String url) {
        return new EntityAdapter(url);
    }

    /**
     * True once there is a source to load from.
     */
    protected boolean isLoadable() {
        return ensureAdapter() != null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Hooks for subclasses; each does nothing here
    ////////////////////////////////////////////////////////////////////////////////////////

    protected abstract ListViewCell createCell(Class entityClass);

    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
    }

    protected void registerViewTypes(EntityListAdapter.ViewTypes viewTypes) {
    }

    protected void registerCellTypes(EntityListAdapter.ViewTypes viewTypes) {
    }

    protected void registerCells(CellTypeRegistry registry) {
    }

    protected void registerCellTypes(CellTypeRegistry registry) {
    }

    protected void registerCells(CellTypeRegistry.ViewTypes viewTypes) {
    }

    /**
     * Each page is passed to the loaded hooks before it is shown, so they may change the list.
     */
    public void onDataLoaded(List<T> data) {
    }

    public void onLoaded(List<T> data) {
    }

    public void onHospitalsLoaded(List<T> data) {
    }

    public void setItems(List<T> data) {
    }

    /**
     * Called when the first page comes back empty.
     */
    protected void onEmpty() {
    }

    protected void onContentReady() {
    }

    protected void onPrepareList() {
    }

    protected void onInitialize() {
    }

    protected void initEmptyView() {
    }

    protected void prepareEmptyState() {
    }

    protected void refreshOnLogin() {
    }

    /**
     * Text shown under the spinner of the load-more row.
     */
    public String getPlaceholderTitle() {
        return "";
    }

    protected View createHeader() {
        return null;
    }

    protected View createListHeader() {
        return null;
    }

    protected View createAdvertiseView() {
        return null;
    }

    protected View createFooter() {
        return null;
    }

    /**
     * The first header the hooks give is added above the list.
     */
    @Override
    protected View createHeaderView() {
        View header = createHeader();
        if (header == null) {
            header = createListHeader();
        }
        if (header == null) {
            header = createAdvertiseView();
        }
        return header;
    }

    @Override
    protected View createFooterView() {
        return createFooter();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Loading
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Loads the first page again; with pull-to-refresh the spinner is shown while it runs.
     */
    @Override
    public void refresh() {
        if (ensureAdapter() == null) {
            return;
        }
        if (refreshLayout != null) {
            super.refresh();
        } else {
            reloadFirstPage();
        }
    }

    /**
     * Called by pull-to-refresh with true.
     */
    public void onRefresh(boolean isPullRefresh) {
        reloadFirstPage();
    }

    public void reloadData() {
        reloadFirstPage();
    }

    public void reload() {
        reloadFirstPage();
    }

    protected void refreshList() {
        reloadFirstPage();
    }

    public void refreshData() {
        reloadFirstPage();
    }

    protected void onRefreshData() {
        reloadFirstPage();
    }

    protected void loadData() {
        reloadFirstPage();
    }

    /**
     * With force false the first page is only loaded while the list has no rows and no load is
     * running.
     */
    protected void loadData(boolean force) {
        EntityAdapter source = ensureAdapter();
        if (source == null) {
            return;
        }
        if (force || (!source.hasContentEntities() && !source.isRefreshing())) {
            reloadFirstPage();
        }
    }

    private void reloadFirstPage() {
        final EntityAdapter source = ensureAdapter();
        if (source == null) {
            return;
        }
        source.refresh(new PagedEntityAdapter.RefreshCallback() {
            @Override
            public void onRefresh() {
                dismissLoading();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (source.hasContentEntities()) {
                    hideEmpty();
                    source.showLoadMore();
                } else {
                    showEmpty();
                }
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Request parameters; a null value removes the key
    ////////////////////////////////////////////////////////////////////////////////////////

    public void putParam(String key, String value) {
        storeParam(key, value);
    }

    public void addParam(String key, String value) {
        storeParam(key, value);
    }

    public void setParam(String key, String value) {
        storeParam(key, value);
    }

    public void putParameter(String key, String value) {
        storeParam(key, value);
    }

    public void addFilter(String key, String value) {
        storeParam(key, value);
    }

    public void putFilter(String key, String value) {
        storeParam(key, value);
    }

    public void removeParam(String key) {
        params.remove(key);
    }

    public void clearParam(String key) {
        params.remove(key);
    }

    public void resetParams() {
        params.clear();
    }

    private void storeParam(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Views
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * A view set before is taken out of the content frame, so only the last one shows.
     */
    @Override
    public void setEmptyView(View emptyView) {
        if (contentFrame != null && this.emptyView != null && this.emptyView != emptyView) {
            contentFrame.removeView(this.emptyView);
        }
        super.setEmptyView(emptyView);
    }

    public void bindEmptyView(View emptyView) {
        setEmptyView(emptyView);
    }

    /**
     * Uses the shared empty layout; -1 hides the matching text.
     */
    public void setEmptyView(int titleRes, int contentRes, View.OnClickListener listener) {
        showEmptyView(titleRes, contentRes, listener);
    }

    public void setEmptyState(int titleRes, int contentRes, View.OnClickListener listener) {
        showEmptyView(titleRes, contentRes, listener);
    }

    public void showEmptyState() {
        showEmpty();
    }

    /**
     * Replaces the paging scroll handling with the given listener.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        setScrollListener(listener);
    }

    public void setListScrollListener(AbsListView.OnScrollListener listener) {
        setScrollListener(listener);
    }

    public void attachFooter(View footer) {
        if (listView != null) {
            listView.addFooterView(footer);
        }
    }

    /**
     * pullLabelRes and refreshingLabelRes are string ids (0x7f05..., the string type): the hints of
     * a pull and of a refresh. The swipe layout (its colours set in ListFragment) shows no hint, so
     * only the listener is set.
     */
    public void setupPullRefresh(int pullLabelRes, int refreshingLabelRes, SwipeRefreshLayout.OnRefreshListener listener) {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(listener);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Data source
    ////////////////////////////////////////////////////////////////////////////////////////

    private void collectViewTypes(EntityListAdapter.ViewTypes viewTypes) {
        registerCells(viewTypes);
        registerViewTypes(viewTypes);
        registerCellTypes(viewTypes);
        CellTypeRegistry registry = new CellTypeRegistry(viewTypes);
        registerCells(registry);
        registerCellTypes(registry);
        registerCells(registry.getViewTypes());
    }

    private void notifyLoaded(List<T> data) {
        onDataLoaded(data);
        onLoaded(data);
        onHospitalsLoaded(data);
        setItems(data);
    }

    /**
     * Pages through its path with this fragment's parameters and cells.
     */
    public class EntityAdapter extends PagedEntityAdapter<T> {
        private boolean refreshing;

        public EntityAdapter(String url) {
            super(url);
        }

        public boolean isRefreshing() {
            return refreshing;
        }

        @Override
        protected void registerViewTypes(EntityListAdapter<T>.ViewTypes viewTypes) {
            collectViewTypes(viewTypes);
        }

        @Override
        protected ListViewCell createCell(Class entityClass) {
            return SimpleListFragment.this.createCell(entityClass);
        }

        @Override
        protected void buildRequest(RequestParams requestParams) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        }

        @Override
        public void onLoaded(List<T> data) {
            notifyLoaded(data);
        }

        @Override
        public String getEmptyHint() {
            String hint = SimpleListFragment.this.getPlaceholderTitle();
            return hint == null ? "" : hint;
        }

        /**
         * One first-page load at a time; the callback of a refresh asked for meanwhile is not
         * called.
         */
        @Override
        public void refresh(final RefreshCallback refreshCallback) {
            if (refreshing) {
                return;
            }
            refreshing = true;
            super.refresh(new RefreshCallback() {
                @Override
                public void onRefresh() {
                    refreshing = false;
                    if (refreshCallback != null) {
                        refreshCallback.onRefresh();
                    }
                }
            });
        }

        /**
         * No next page is asked for while the first page is loading.
         */
        @Override
        public void loadMore(LoadMoreCallback loadMoreCallback) {
            if (!refreshing) {
                super.loadMore(loadMoreCallback);
            }
        }

        @Override
        public void addItems(List datas, boolean back) {
            super.addItems(datas, back);
            if (back && datas.isEmpty()) {
                SimpleListFragment.this.onEmpty();
            }
        }
    }

    /**
     * The same source under the name some screens use.
     */
    public class ApiDataSource extends EntityAdapter {
        public ApiDataSource(String url) {
            super(url);
        }
    }
}
