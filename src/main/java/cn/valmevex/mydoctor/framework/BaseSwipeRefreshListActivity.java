package cn.valmevex.mydoctor.framework;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Screen with one list under a SwipeRefreshLayout. The ids of the layout, the refresh layout and
 * the list are given to the constructor; the subclass sets the list's adapter and answers the
 * pull through createRefreshListener (or getRefreshListener).
 *
 * initViews binds the views (BaseActivity has run initNavigation just before), then runs
 * initNavBar, initTitleBar, initSideBar and initView; initData runs initOtherData. Each hook does
 * nothing here. The refresh layout is also in swipeRefreshLayout.
 */
public abstract class BaseSwipeRefreshListActivity extends BaseActivity {

    protected int layoutRes;
    protected int refreshLayoutId;
    protected int listViewId;

    protected SwipeRefreshLayout refreshLayout;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected View emptyView;

    public BaseSwipeRefreshListActivity(int layoutRes, int refreshLayoutId, int listViewId) {
        this.layoutRes = layoutRes;
        this.refreshLayoutId = refreshLayoutId;
        this.listViewId = listViewId;
    }

    @Override
    protected int getLayoutId() {
        return layoutRes;
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(refreshLayoutId);
        swipeRefreshLayout = refreshLayout;
        listView = (ListView) findViewById(listViewId);
        View header = createHeaderView();
        // Added before any adapter is set, as older platform versions require.
        if (header != null && listView != null) {
            listView.addHeaderView(header);
        }
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            SwipeRefreshLayout.OnRefreshListener listener = getRefreshListener();
            if (listener != null) {
                refreshLayout.setOnRefreshListener(listener);
            }
        }
        if (navigationBar != null) {
            initNavBar();
            initTitleBar();
        }
        initSideBar();
        initView();
    }

    @Override
    protected void initData() {
        initOtherData();
    }

    protected View createHeaderView() {
        return null;
    }

    /**
     * Without a listener the pull only stops the spinner.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stopRefreshing();
            }
        };
    }

    /**
     * The listener set on the refresh layout; createRefreshListener's unless overridden.
     */
    protected SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        return createRefreshListener();
    }

    protected void initNavBar() {
    }

    protected void initTitleBar() {
    }

    protected void initSideBar() {
    }

    protected void initView() {
    }

    protected void initOtherData() {
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void showProgress() {
        showLoading();
    }

    /**
     * The view is added hidden beside the list, in the list's container. A view set before is
     * taken out first.
     */
    public void setEmptyView(View emptyView) {
        View content = contentView();
        ViewGroup parent = content == null ? null : (ViewGroup) content.getParent();
        if (parent == null) {
            return;
        }
        if (this.emptyView != null && this.emptyView.getParent() == parent) {
            parent.removeView(this.emptyView);
        }
        this.emptyView = emptyView;
        emptyView.setVisibility(View.GONE);
        parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the list and hides the empty view.
     */
    public void showContent() {
        showView(contentView());
        hideView(emptyView);
    }

    /**
     * Shows the empty view in place of the list; nothing changes while none is set.
     */
    public void showEmptyView() {
        if (emptyView != null) {
            hideView(contentView());
            showView(emptyView);
        }
    }

    private View contentView() {
        return refreshLayout != null ? refreshLayout : listView;
    }
}
