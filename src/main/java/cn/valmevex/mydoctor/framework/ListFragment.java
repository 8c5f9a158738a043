/*
 * Base fragment for a paged list that is bound in setupViews, either directly or through a
 * SwipeRefreshLayout chosen by whether refreshLayoutId is positive. The fragment itself can be the
 * scroll listener: it enables pull-to-refresh only at the top and asks the adapter for the next
 * page once the last row shows, gated by canLoadMore. Refresh, whether from a swipe or from
 * refresh(), reloads through the adapter and then toggles an optional empty view, which lives in
 * contentFrame or is handed to the ListView. A receiver registered in onStart removes single
 * entities or lists of entities from the adapter.
 */
package cn.valmevex.mydoctor.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import java.util.ArrayList;

public abstract class ListFragment<DST extends PagedEntityAdapter> extends BaseFragment implements AbsListView.OnScrollListener {
	protected SwipeRefreshLayout refreshLayout;
	protected FrameLayout contentFrame;
	protected ListView listView;
	protected DST adapter;
	protected int refreshLayoutId;
	protected int listViewId;
	protected View emptyView;
	/**
	 * Holds either this fragment or a wrapper built by setScrollListener; bindAdapter and
	 * attachScrollListener may replace it.
	 */
	private AbsListView.OnScrollListener scrollListener;
	protected boolean loadWhenEmpty;
	/**
	 * Stays false until setupViews ends, so onScroll cannot request a page before the views and
	 * adapter are wired; subclasses can turn paging off through setCanLoadMore.
	 */
	protected boolean canLoadMore;
	BroadcastReceiver deleteReceiver;

	private ListFragment(int index) {
		super(index);
	}

	/**
	 * @param listViewId 列表控件id
	 */
	public ListFragment(int index, int listViewId, boolean loadWhenEmpty) {
		// Leaves refreshLayoutId at 0, so setupViews binds the ListView directly and
		// pull-to-refresh is off.
		super(index);
		this.listViewId = listViewId;
		this.loadWhenEmpty = loadWhenEmpty;
	}

	/**
	 * @param refreshLayoutId 刷新控件id
	 * @param listViewId 列表控件id
	 */
	public ListFragment(int index, int refreshLayoutId, int listViewId, boolean loadWhenEmpty) {
		super(index);
		this.refreshLayoutId = refreshLayoutId;
		this.listViewId = listViewId;
		this.loadWhenEmpty = loadWhenEmpty;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (deleteReceiver == null) {
			deleteReceiver = new EntityDeleteReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_entity_deleted");
			filter.addAction("action_entity_list_delete");
			getActivity().registerReceiver(deleteReceiver, filter);
		}

		// The adapter is told to redraw on every start, which picks up removals the receiver made
		// while the fragment was stopped.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deleteReceiver != null) {
			getActivity().unregisterReceiver(deleteReceiver);
		}
		deleteReceiver = null;
	}


	@Override
	protected void setupViews() {
		if (this.refreshLayoutId > 0) {
			bindRefreshLayout();
		} else {
			bindListView();
		}
		// Header order is fixed: the header from the layout resource comes first, then the one
		// from createHeaderView.
		if (this.getHeaderLayoutRes() > 0) {
			View header = layoutInflater.inflate(getHeaderLayoutRes(), null);
			listView.addHeaderView(header);
		}

		View headerView = createHeaderView();
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}

		View footerView = createFooterView();
		if (footerView != null) {
			listView.addFooterView(footerView);
		}

		listView.setOnItemLongClickListener(adapter);
		if (adapter != null) {
			bindAdapter(adapter);
		}
		canLoadMore = true;
	}

	private void bindListView() {
		View listView = rootView.findViewById(listViewId);
		if (listView != null) {
			if (listView instanceof ListView) {
				this.listView = (ListView) listView;
			}
		}
	}

	private void bindRefreshLayout() {
		final View refreshView = rootView.findViewById(refreshLayoutId);
		// If the id matches no SwipeRefreshLayout, the else branch treats the found view as the
		// ListView itself.
		if (refreshView != null && refreshView instanceof SwipeRefreshLayout) {
			refreshLayout = (SwipeRefreshLayout) refreshView;

			refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			int n = refreshLayout.getChildCount();
			for (int i = 0; i < n; i++) {
				View v = refreshLayout.getChildAt(i);
				if (v instanceof FrameLayout) {
					contentFrame = (FrameLayout) v;
					break;
				}

			}
			View listView = rootView.findViewById(listViewId);
			if (listView != null) {
				if (listView instanceof ListView) {
					this.listView = (ListView) listView;
				}
			}
			if (this.listView != null) {
				refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// The onLoadMore hook runs before the reload starts, giving subclasses a
						// chance to reset their own state.
						onLoadMore();
						adapter.refresh(new PagedEntityAdapter.RefreshCallback() {
							@Override
							public void onRefresh() {

								dismissLoading();
								if (refreshLayout != null) {
									refreshLayout.setRefreshing(false);
								}
								// After a reload, content hides the empty view and restores the
								// load-more state; an empty result shows the empty view.
								if (adapter.hasContentEntities()) {
									hideEmpty();
									adapter.showLoadMore();
								} else {
									showEmpty();
								}
							}
						});
					}
				});
			}
		} else {
			this.listView = (ListView) refreshView;
		}
	}

	protected void bindAdapter(DST adapter) {
		this.adapter = adapter;
		// The fragment listens to scroll only when it may load into an empty adapter; otherwise
		// any listener already set on the list stays in place.
		if (loadWhenEmpty) {
			if (adapter.getCount() == 0) {
				adapter.showLoadMore();
				scrollListener = this;
				listView.setOnScrollListener(scrollListener);
			}
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		adapter.setInflater(layoutInflater);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// pull-to-refresh is only enabled while the list is scrolled to its top
		if (refreshLayout != null) {
			if (firstVisibleItem == 0) {
				View firstVisibleChild = null;
				if (absListView.getChildCount() > 0) {
					firstVisibleChild = absListView.getChildAt(0);
				}
				// Refresh stays enabled when the list has no items or when its first child is
				// flush with the list top; for example, a first child whose top sits above the
				// list top means it is partly scrolled out, so refresh is disabled.
				if (totalItemCount != 0 && (firstVisibleChild == null || absListView.getTop() != firstVisibleChild.getTop())) {
					refreshLayout.setEnabled(false);
				} else {
					refreshLayout.setEnabled(true);
				}
			} else {
				refreshLayout.setEnabled(false);
			}
		}

		// Paging fires when the last row is visible, e.g. first 10 + visible 5 equals total 15,
		// provided paging is allowed and the adapter reports more.
		if (firstVisibleItem + visibleItemCount == totalItemCount && canLoadMore && adapter.hasLoadMore()) {
			requestMore();
		}
	}

	protected void requestMore() {
		final ListFragment fragment = this;
		adapter.loadMore(new PagedEntityAdapter.LoadMoreCallback() {
			@Override
			public void onLoadMore() {

				fragment.dismissLoading();
				fragment.adapter.hideLoadMore();
				// showEmpty has an effect only when the adapter is empty, so a page that adds rows
				// leaves the empty view hidden.
				fragment.showEmpty();
			}
		});

	}

	protected int getHeaderLayoutRes() {
		return 0;
	}

	protected View createHeaderView() {
		return null;
	}

	protected View createFooterView() {
		return null;
	}

	public void refresh() {
		if (refreshLayout != null) {
			// Nothing happens while a swipe refresh is already running or when there is no
			// SwipeRefreshLayout.
			showLoading(false);
			if (!refreshLayout.isRefreshing()) {
				final ListFragment fragment = this;
				adapter.refresh(new PagedEntityAdapter.RefreshCallback() {
					@Override
					public void onRefresh() {
						fragment.dismissLoading();
						if (fragment.refreshLayout != null) {
							fragment.refreshLayout.setRefreshing(false);
						}

						if (fragment.adapter.hasContentEntities()) {
							fragment.hideEmpty();
							fragment.adapter.showLoadMore();
						} else {
							fragment.showEmpty();
						}
					}
				});
				// Rebinding right after the request restarts scroll-driven paging when
				// loadWhenEmpty is set and the adapter is empty.
				if (adapter != null) {
					bindAdapter(adapter);
				}
			}
		}
	}

	protected void onLoadMore() {

	}

	protected void setRefreshEnabled(boolean enabled){
		if(refreshLayout != null){
			refreshLayout.setEnabled(enabled);
		}
	}

	protected void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	public void setEmptyView(View emptyView) {

		// With a contentFrame, the empty view is added there hidden and later toggled by showEmpty
		// and hideEmpty; otherwise the ListView's own empty-view handling is used.
		if (contentFrame != null) {
			this.emptyView = emptyView;
			this.emptyView.setVisibility(View.GONE);
			contentFrame.addView(this.emptyView);
		} else if (listView != null) {
			listView.setEmptyView(emptyView);
		}
	}

	public void showEmptyView(int emptyId, int guideStrId, View.OnClickListener onClickListener) {
		View emptyFrame = View.inflate(getActivity(), R.layout.empty_view_common, null);
		TextView tvEmpty = (TextView) emptyFrame.findViewById(R.id.empty_title_tv);
		TextView tvGuide = (TextView) emptyFrame.findViewById(R.id.empty_content_tv);
		Button btnGuide = (Button) emptyFrame.findViewById(R.id.clear_choice_iv);

		// Passing -1 for a string id hides that text view instead of setting text.
		if (emptyId != -1) {
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(getActivity().getResources().getString(emptyId));
		} else {
			tvEmpty.setVisibility(View.GONE);
		}

		if (guideStrId != -1) {
			tvGuide.setVisibility(View.VISIBLE);
			tvGuide.setText(getActivity().getResources().getString(guideStrId));
		} else {
			tvGuide.setVisibility(View.GONE);
		}

		btnGuide.setOnClickListener(onClickListener);

		setEmptyView(emptyFrame);
	}

	public void setScrollListener(final AbsListView.OnScrollListener scrollListener) {
		if (listView != null) {
			// The wrapper applies the top-of-list refresh rule before forwarding each call to the
			// given listener. Unlike onScroll, it disables refresh when the list has no visible
			// children.
			this.scrollListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int i) {
					scrollListener.onScrollStateChanged(absListView, i);
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (refreshLayout != null) {
						if (firstVisibleItem == 0) {
							View firstVisibleChild = null;
							if (absListView.getChildCount() > 0) {
								firstVisibleChild = absListView.getChildAt(0);
							}
							if (firstVisibleChild != null && absListView.getTop() == firstVisibleChild.getTop()) {
								refreshLayout.setEnabled(true);
							} else {
								refreshLayout.setEnabled(false);
							}
						} else {
							refreshLayout.setEnabled(false);
						}
					}
					scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			};
			listView.setOnScrollListener(this.scrollListener);
		}
	}

	public void showEmpty() {
		if (emptyView != null) {
			if (adapter.isEmpty() && emptyView.getVisibility() == View.GONE) {
				emptyView.setVisibility(View.VISIBLE);
				// Refresh is re-enabled whenever the empty view appears, so an empty list can
				// still be pulled to reload.
				refreshLayout.setEnabled(true);

			}
		}
	}

	public void hideEmpty() {
		if (emptyView != null) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	public void attachScrollListener(boolean enable) {
		if(refreshLayout != null){
			refreshLayout.setEnabled(enable);
		}

		if (scrollListener == null) {
			scrollListener = this;
		}
		if (this.listView != null) {
			// The fragment itself is installed as the listener, even when scrollListener already
			// holds a wrapper from setScrollListener.
			listView.setOnScrollListener(this);
		}
	}

	class EntityDeleteReceiver extends BroadcastReceiver {
		final ListFragment fragment = ListFragment.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A single deletion carries one id in entity_id; a list deletion carries
			// entity_id_list. A missing entity_type reads as 0.
			if (intent.getAction().equals("action_entity_deleted")) {
				int entityType = intent.getIntExtra("entity_type", 0);
				String entityId = intent.getStringExtra("entity_id");
				fragment.adapter.removeEntity(entityType, entityId);
			} else if (intent.getAction().equals("action_entity_list_delete")){
				int entityType = intent.getIntExtra("entity_type", 0);
				ArrayList<String> entityIdList = intent.getStringArrayListExtra("entity_id_list");
				fragment.adapter.removeEntities(entityType, entityIdList);
			}
		}
	}
}
