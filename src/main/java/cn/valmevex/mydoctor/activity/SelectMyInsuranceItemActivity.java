/*
 * Lets the user pick how to pay: with a saved insurance item, in cash, through another insurance
 * plan, or after adding insurance. Each resume checks for a logged-in user. If there is one,
 * cached items are read on a background task, and when that list is null or empty they are fetched
 * from "/insuranceItems" and kept only when their status is "valid". Both paths fill the shared
 * insuranceItems list that the adapter shows. Picking an item or cash saves the choice through
 * InsurancePrefs and finishes the screen, as does a "pay_method_select_plan_action" broadcast,
 * whose receiver is registered in initData and unregistered in onDestroy.
 */
package cn.valmevex.mydoctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.InsuranceItemAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.view.widget.MyListView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMyInsuranceItemActivity extends BaseActivity implements View.OnClickListener {

	private Button loginButton;
	private LinearLayout loginLayout;
	private LinearLayout otherInsuranceLayout;
	private Button paySelfButton;
	private LinearLayout myInsuranceItemLayout;
	private LinearLayout addInsuranceItemLayout;
	private MyListView insuranceListView;
	/**
	 * Backing list given to the adapter in initListeners; it is cleared and refilled in place,
	 * never replaced, so the adapter keeps seeing the same instance.
	 */
	private List<YGInsuranceItem> insuranceItems = new ArrayList<YGInsuranceItem>();

	InsuranceItemAdapter adapter;
	/**
	 * Created with the activity; onDestroy sets it to null after unregistering, and
	 * registerPlanReceiver recreates it when null.
	 */
	private BroadcastReceiver planReceiver = new SelectPlanReceiver();


	/**
	 * Reused by every analytics event; each handler clears it first, so only its single "Pay_Way"
	 * entry is sent.
	 */
	private HashMap<String, String>eventParams=new HashMap<String, String>();
	@Override
	protected int getLayoutId() {
		return R.layout.a_select_my_insurance_item;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from login or from AddInsuranceActivity checks the
		// user again and reloads the items; it uses views found in initData, which must already
		// have run.
		updateLayoutVisibility();
	}

	@Override
	protected void initViews() {
		navigationBar.setBarBackground(R.color.common_nav_bar_bg_gray);
		navigationBar.showLeftArrow();
		navigationBar.setTitle(getString(R.string.nav_title_select_my_insurance_item));
		navigationBar.setTitleColor(context.getResources().getColor(R.color.color_normal_3));

	}

	@Override
	protected void initData() {
		loginLayout = (LinearLayout) findViewById(R.id.ll_login);
		loginButton = (Button) findViewById(R.id.btn_login);
		myInsuranceItemLayout = (LinearLayout) findViewById(R.id.ll_my_insurance_item);
		addInsuranceItemLayout = (LinearLayout) findViewById(R.id.ll_add_insurance_item);
		insuranceListView = (MyListView) findViewById(R.id.lv_insurance_item);
		paySelfButton = (Button) findViewById(R.id.btn_pay_self);
		otherInsuranceLayout = (LinearLayout) findViewById(R.id.ll_other_insurance);
		setListeners();
		registerPlanReceiver();
	}

	@Override
	protected void initListeners() {
		// Needs insuranceListView, which initData assigns; if this ran first, setAdapter would be
		// called on null.
		adapter = new InsuranceItemAdapter(context, insuranceItems);
		insuranceListView.setAdapter(adapter);
	}

	private void updateLayoutVisibility() {
		// The item load happens only for a logged-in user; otherwise the login block is shown and
		// the list is left as it was.
		if (loadCurrentUser()) {
			loadLocalItems();
			loginLayout.setVisibility(View.GONE);
			myInsuranceItemLayout.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			myInsuranceItemLayout.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		loginButton.setOnClickListener(this);
		paySelfButton.setOnClickListener(this);
		otherInsuranceLayout.setOnClickListener(this);
		addInsuranceItemLayout.setOnClickListener(this);
		final SelectMyInsuranceItemActivity activity = this;
		insuranceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the item from the adapter by position, not from insuranceItems; a null
				// item is ignored.
				YGInsuranceItem item = (YGInsuranceItem) parent.getAdapter().getItem(position);
				if (item != null) {
					activity.onItemPicked(item);
				}
			}
		});

	}

	private void registerPlanReceiver() {
		if (null == planReceiver) {
			planReceiver = new SelectPlanReceiver();
		}

		IntentFilter filter = new IntentFilter();
		// Maximum priority, so an ordered broadcast of this action reaches this receiver before
		// lower-priority ones.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("pay_method_select_plan_action");
		registerReceiver(planReceiver, filter);
	}

	private void onItemPicked(YGInsuranceItem item) {
		eventParams.clear();
		eventParams.put("Pay_Way", "选择个人保险方案");
		MobclickAgent.onEvent(context,"Pay_Way",eventParams);
		StatService.onEvent(context,"Pay_Way","选择个人保险方案");
		// Stores the item's id and name, then writes the item marker to both the type key and the
		// item-or-plan key, so later reads can tell that a single item, not a plan, was chosen.
		InsurancePrefs.saveInsurance(context, item.id, item.name);
		InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_item");
		InsurancePrefs.saveInsuranceItemOrPlan(context, "select_insurance_company_type_item");
		finish();
	}

	public void loadLocalItems() {
		final SelectMyInsuranceItemActivity activity = this;
		new AsyncTask<Void, Void, List<YGInsuranceItem>>() {
			@Override
			protected List<YGInsuranceItem> doInBackground(Void... params) {
				// Runs off the main thread and reads the cached items from the StaticDataLoader2
				// singleton.
				return queryInsuranceItems(params);
			}

			@Override
			protected void onPostExecute(List<YGInsuranceItem> list) {
				updateItems(list);
				super.onPostExecute(list);
			}

			protected List<YGInsuranceItem> queryInsuranceItems(Void... params) {
				return StaticDataLoader2.getInstance().getInsuranceItems();
			}

			protected void updateItems(List<YGInsuranceItem> list) {
				// A non-empty cache replaces the list contents; null or empty falls through to the
				// server request, so the network is used only when nothing is cached.
				if (null != list && list.size() > 0) {
					activity.insuranceItems.clear();
					activity.insuranceItems.addAll(list);
					activity.adapter.notifyDataSetChanged();
				} else {
					activity.requestItemsFromServer();
				}
			}
		}.execute();
	}

	public void requestItemsFromServer() {
		RequestParams params = new RequestParams();
		final SelectMyInsuranceItemActivity activity = this;
		new ApiRequest("/insuranceItems", params, new HttpResponseHandler<List<YGInsuranceItem>>() {

			@Override
			public void handleData(final List<YGInsuranceItem> list) {
				// The list and the adapter are changed only inside runOnUiThread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Both branches clear the list first, so an empty server reply empties the
						// displayed list.
						if (null == list || list.size() == 0) {
							activity.insuranceItems.clear();
						} else {
							activity.insuranceItems.clear();
							// keep only items whose status is "valid"
							for (int i = 0; i < list.size();) {
								// The index moves on only when an item is kept; after a removal,
								// the next item shifts into slot i and is checked without being
								// skipped. Example: valid, expired, valid gives i=0 kept, i=1
								// removed, list becomes valid, valid, i=1 kept, and the loop ends
								// at i=2.
								if (list.get(i).status.equals("valid")) {
									i++;
								} else {
									list.remove(i);
								}
							}
							activity.insuranceItems.addAll(list);
						}
						activity.adapter.notifyDataSetChanged();
					}
				});

			}
		});
	}

	public class SelectPlanReceiver extends BroadcastReceiver {

		final SelectMyInsuranceItemActivity activity = SelectMyInsuranceItemActivity.this;

		public SelectPlanReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again, although the filter registers only this one.
			if (intent.getAction().equals("pay_method_select_plan_action")) {
				activity.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case handles a view registered in setListeners; list rows go through the separate
		// item click listener instead.
		case R.id.btn_pay_self:
			paySelf();
			break;
		case R.id.btn_login:
			navigateToLogin();
			break;
		case R.id.ll_add_insurance_item:
			openAddInsurance();
			break;
		case R.id.ll_other_insurance:
			openOtherPlans();
			break;
		default:
			break;
		}
	}

	private void openAddInsurance() {
		eventParams.clear();
		eventParams.put("Pay_Way", "添加");
		MobclickAgent.onEvent(context,"Pay_Way",eventParams);
		StatService.onEvent(context,"Pay_Way","添加");
		Intent intent = new Intent(context, AddInsuranceActivity.class);
		context.startActivity(intent);
	}

	private void paySelf() {
		eventParams.clear();
		eventParams.put("Pay_Way", "我要用现金支付");
		MobclickAgent.onEvent(context,"Pay_Way",eventParams);
		StatService.onEvent(context,"Pay_Way","我要用现金支付");
		// Only the type is overwritten; the insurance id and name saved earlier are left
		// unchanged.
		InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_pay_self");
		finish();
	}

	private void openOtherPlans() {
		eventParams.clear();
		eventParams.put("Pay_Way", "查看其它保险方案");
		MobclickAgent.onEvent(context,"Pay_Way",eventParams);
		StatService.onEvent(context,"Pay_Way","查看其它保险方案");
		Intent intent = new Intent(context, SelectInsurancePlanActivity.class);
		// This screen stays open underneath; the plan broadcast its receiver listens for can still
		// close it later.
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the reset keep unregisterReceiver from being called twice for the
		// same receiver.
		if (null != planReceiver) {
			unregisterReceiver(planReceiver);
			planReceiver = null;
		}
	}

}
