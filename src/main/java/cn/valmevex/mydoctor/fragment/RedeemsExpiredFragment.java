/*
 * Lists the user's redeems, switching between unexpired and expired ones through an "expired"
 * filter of "0" or "1". Tapping the expiry text in the empty view calls the
 * OnExpiredChangeListener, which swaps the empty view texts, sets the filter and the expired flag,
 * reloads and clears the adapter. The same listener and the current flag go to each new cell.
 * External data changes trigger a reload through onDataChanged.
 */
package cn.valmevex.mydoctor.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.RedeemsCell;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.listener.DataChangeListener;
import cn.valmevex.mydoctor.model.YGUserRedeem;

public class RedeemsExpiredFragment extends SimpleListFragment implements View.OnClickListener, DataChangeListener{

	private TextView emptyUseText, explanText, expiresText;
	private View emptyView;
	private OnExpiredChangeListener expiredListener;
	
	/**
	 * Mirrors the current filter value: true means "1", false means "0".
	 */
	private boolean expired = false;
	public RedeemsExpiredFragment() {
		super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/redeems");
	}
	
	
	@Override
	protected void setupContent() {
		// Set before the loadable check, so the first load always asks for unexpired redeems.
		this.addFilter("expired", "0");
		// When not loadable, no set-up happens and the listener and empty view fields stay null.
		if (isLoadable()) {
			super.setupContent();
			final RedeemsExpiredFragment fragment = this;
			setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			
			// Captures the empty view's text views, which are assigned just below and before any
			// click can reach this listener.
			this.expiredListener = new OnExpiredChangeListener() {
				
				@Override
				public void onExpiredChanged(boolean expired) {
					if (expired) {
						explanText.setVisibility(View.GONE);
						expiresText.setText(getString(R.string.redeem_expires_true));
						emptyUseText.setText(getString(R.string.redeem_empty_useless));
						addFilter("expired", "1");
						fragment.expired = true;
					}
					else {
						explanText.setVisibility(View.VISIBLE);
						expiresText.setText(getString(R.string.redeem_expires_false));
						emptyUseText.setText(getString(R.string.redeem_empty_use));
						addFilter("expired", "0");
						fragment.expired = false;
					}
					reloadData();
					fragment.adapter.clear();
				}
			};
			
			emptyView = View.inflate(activity, R.layout.f_redeem_empty, null);
			emptyUseText = (TextView)emptyView.findViewById(R.id.redeem_empty_tv);
			expiresText = (TextView)emptyView.findViewById(R.id.redeem_expires_tv);
			explanText = (TextView)emptyView.findViewById(R.id.redeem_explan_tv);
			expiresText.setOnClickListener(this);
			bindEmptyView(emptyView);
			// The filter is already "0" here, so this load fills the unexpired list.
			reloadData();
		}
	}

	@Override
	protected void registerViewTypes(
			cn.valmevex.mydoctor.framework.EntityListAdapter.ViewTypes viewTypes) {
		viewTypes.addType(YGUserRedeem.class, R.layout.c_redeem);
	}

	@Override
	protected ListViewCell createCell(Class type) {
		// Cells created after a toggle get the new flag, since it is read at creation time.
		return new RedeemsCell(getActivity(), this.expiredListener, this.expired);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.redeem_expires_tv:
				// Each tap flips the state: unexpired moves to expired and back.
				if (!expired) {
					expiredListener.onExpiredChanged(true);
				}
				else {
					expiredListener.onExpiredChanged(false);
				}
				break;
			default:
				break;
		}
	}
	
	public interface OnExpiredChangeListener {
		void onExpiredChanged(boolean expired);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDataChanged(boolean isSilent) {
		// Skipped when not loadable, matching the guard in setupContent.
		if(isLoadable()) reloadData();
	}
}
