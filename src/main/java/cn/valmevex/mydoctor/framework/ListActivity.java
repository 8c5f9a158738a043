/*
 * Base screen for a paged list: onCreate finds the list, which may be wrapped in a
 * SwipeRefreshLayout, and binds an adapter if one is already assigned. bindAdapter wires the list
 * to a PagedEntityAdapter and, when auto-loading an empty adapter, starts paging as the user
 * scrolls. A swipe calls refresh, which reloads through the adapter and then stops the spinner and
 * shows the load-more state again. A receiver registered in onStart removes deleted entities from
 * the adapter and marks the list dirty, so the next onStart redraws it.
 */
package cn.valmevex.mydoctor.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public abstract class ListActivity<DST extends PagedEntityAdapter> extends BaseActivity {

	protected SwipeRefreshLayout refreshLayout;
	protected FrameLayout contentFrame;
	protected DST adapter;
	/**
	 * Set by the delete receiver only when the adapter really removed something, and cleared in
	 * onStart after the redraw.
	 */
	boolean needsRefresh;
	BroadcastReceiver deleteReceiver;
	protected boolean autoLoad;
	protected ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any binding because bindAdapter checks it to decide whether to attach the
		// paging scroll listener.
		autoLoad = shouldAutoLoad();

		View refreshView = findViewById(getRefreshLayoutId());
		int listViewId = getListViewId();

		if (refreshView instanceof SwipeRefreshLayout) {
			refreshLayout = (SwipeRefreshLayout) refreshView;

			refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			// Only the first FrameLayout child becomes contentFrame; any later FrameLayout
			// children are ignored.
			int n = refreshLayout.getChildCount();
			for (int i = 0; i < n; i++) {
				View v = refreshLayout.getChildAt(i);
				if (v instanceof FrameLayout) {
					contentFrame = (FrameLayout) v;
					break;
				}

			}
			View listView = findViewById(listViewId);
			if (listView != null) {
				if (listView instanceof ListView) {
					this.listView = (ListView) listView;
				}
			}

			// The swipe listener is attached only when a ListView was found, so a swipe can never
			// start a refresh without a list.
			if (this.listView != null) {
				final ListActivity activity = this;
				refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						activity.refresh();
					}
				});
			}
		} else {
			// Without a SwipeRefreshLayout, the refresh layout id must point at the ListView
			// itself, and refreshLayout stays null.
			this.listView = (ListView) refreshView;
		}

		// The header is added before the adapter is bound, so it sits above the first adapter row.
		if (getHeaderLayoutRes() > 0) {
			View header = layoutInflater.inflate(getHeaderLayoutRes(), null);
			listView.addHeaderView(header);
		}

		if (adapter != null) {
			bindAdapter(adapter);
		}
	}

	protected void refresh() {
		final ListActivity activity = this;
		// The callback runs once the adapter finishes reloading; it also covers a refresh started
		// without a swipe, hence the null check on refreshLayout.
		adapter.refresh(new PagedEntityAdapter.RefreshCallback() {
			@Override
			public void onRefresh() {
				activity.dismissLoading();
				if (activity.refreshLayout != null) {
					activity.refreshLayout.setRefreshing(false);
				}
				activity.adapter.showLoadMore();
			}
		});
	}

	protected void loadMore() {
		final ListActivity activity = this;
		adapter.loadMore(new PagedEntityAdapter.LoadMoreCallback() {
			@Override
			public void onLoadMore() {
				activity.adapter.hideLoadMore();
			}
		});
	}

	protected int getHeaderLayoutRes() {
		return 0;
	}

	protected abstract boolean shouldAutoLoad();

	protected abstract int getRefreshLayoutId();

	protected abstract int getListViewId();

	protected void bindAdapter(DST adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		adapter.setInflater(layoutInflater);

		// Paging is wired only for an empty adapter. For example, with firstVisibleItem 0,
		// visibleItemCount 5 and totalItemCount 5, 0 + 5 equals 5, so the last row is visible and
		// loadMore runs while the adapter still has more.
		if (autoLoad && adapter.getCount() == 0) {
			adapter.showLoadMore();
			final ListActivity activity = this;
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int i) {

				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// load the next page once the last item becomes visible
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (activity.adapter.hasLoadMore()) {
							activity.loadMore();
						}
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check stops repeated onStart calls from registering twice; the receiver lives
		// until onDestroy, so deletions made while this screen is stopped still reach the adapter.
		if (deleteReceiver == null) {
			deleteReceiver = new EntityDeletedReceiver();
			registerReceiver(deleteReceiver, new IntentFilter("action_entity_deleted"));
		}

		if (adapter != null && needsRefresh) {
			needsRefresh = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deleteReceiver != null) {
			unregisterReceiver(deleteReceiver);
		}
		deleteReceiver = null;
	}

	class EntityDeletedReceiver extends BroadcastReceiver {

		final ListActivity activity = ListActivity.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.logLifecycle("receive " + intent.toString());
			if (intent.getAction().equals("action_entity_deleted")) {
				int entityType = intent.getIntExtra("entity_type", 0);
				String entityId = intent.getStringExtra("entity_id");
				// needsRefresh is set only when an entity was actually removed, so unrelated
				// deletions cause no redraw.
				boolean removed = activity.adapter.removeEntity(entityType, entityId);
				if (removed) {
					needsRefresh = true;
				}
			}
		}
	}

}
