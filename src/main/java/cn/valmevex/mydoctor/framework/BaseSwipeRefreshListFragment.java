package cn.valmevex.mydoctor.framework;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.model.YGUser;

/**
 * Fragment with one list under a SwipeRefreshLayout. The ids of the layout, the refresh layout and
 * the list are given to the constructor. The subclass sets the list's adapter and answers the
 * pull through createRefreshListener. An empty view, when set, takes the place of the list while
 * showEmptyState is in effect.
 */
public abstract class BaseSwipeRefreshListFragment extends BaseFragment {

    protected int refreshLayoutId;
    protected int listViewId;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected View emptyView;
    /**
     * The root view under the name some screens use; null until the view exists.
     */
    protected View view;

    protected YGUser user;

    public BaseSwipeRefreshListFragment(int layoutId, int refreshLayoutId, int listViewId) {
        super(layoutId);
        this.refreshLayoutId = refreshLayoutId;
        this.listViewId = listViewId;
    }

    /**
     * Binds the refresh layout and the list, then runs the set-up hooks.
     */
    @Override
    protected void setupViews() {
        view = rootView;
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(refreshLayoutId);
        listView = (ListView) rootView.findViewById(listViewId);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            SwipeRefreshLayout.OnRefreshListener listener = createRefreshListener();
            if (listener != null) {
                swipeRefreshLayout.setOnRefreshListener(listener);
            }
        }
        runSetupHooks();
    }

    /**
     * Without a listener the pull only stops the spinner.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(false);
            }
        };
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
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

    public void showGroupList() {
        showView(contentView());
        hideView(emptyView);
    }

    public void showEmptyState() {
        if (emptyView != null) {
            hideView(contentView());
            showView(emptyView);
        }
    }

    /**
     * Shows the empty view while the list's adapter has no rows, the list otherwise.
     */
    public void refreshEmptyState() {
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            showEmptyState();
        } else {
            showGroupList();
        }
    }

    @Override
    protected boolean isLoggedIn() {
        boolean loggedIn = super.isLoggedIn();
        user = currentUser;
        return loggedIn;
    }

    /**
     * Opens the login screen; its result comes back to onActivityResult with requestCode.
     */
    public void startLoginFlow(int requestCode) {
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), requestCode);
    }

    private View contentView() {
        return swipeRefreshLayout != null ? swipeRefreshLayout : listView;
    }
}
