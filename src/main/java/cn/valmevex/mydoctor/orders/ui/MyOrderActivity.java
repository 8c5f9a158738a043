/*
 * Shows the signed-in user's appointment list, fetched page by page from the server's
 * "/appointments" endpoint and opened into a detail screen on tap. onCreate binds the views, then
 * initData starts the first request and wires the pull-up and item-click listeners. Every page
 * goes through getDataFromNet: the response is parsed with Gson, appended to myOrderList, saved to
 * the local database and shown through the adapter. myOrderList is shared by the adapter, the
 * paging cursor and the click handler, and entries are only ever appended to it.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.orders.adapter.MyOrderAdapter;
import cn.valmevex.mydoctor.orders.entity.MyOrder;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经从服务器请求回来，并且以及确认成功的预约记录界面
 */
public class MyOrderActivity extends Activity {
	private static final String TAG = "MyOrderActivity";
	private Context mContext;
	private ImageView back_iv;// 返回按钮
	private TextView titleText;
	private PullToRefreshListView myOrderListView;// 预约记录展示listView
	private LoadingDialog proDialog;// 数据加载进度条
	private MyOrderAdapter myOrderAdapter; // 数据适配器
	private Handler mHandler = new Handler();
	/**
	 * Backs the adapter directly, so appending here and calling notifyDataSetChanged is enough to
	 * update the screen.
	 */
	private List<MyOrder> myOrderList = new LinkedList<MyOrder>();
	/**
	 * Paging cursor: empty for the first page, then the id of the last loaded order. For example,
	 * after a page whose last order has id 57, the next pull-up sends "57".
	 */
	private String cursor = "";

	/**
	 * Page size sent with every request.
	 */
	private String count = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order_list);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.tvTop);
		myOrderListView = (PullToRefreshListView) findViewById(R.id.id_my_order_listview);
		proDialog = new LoadingDialog(mContext, getResources().getString(
				R.string.request_loading));
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 初始化数据，并请求服务器
	 * */
	private void initData() {
		titleText.setText("我的预约");
		titleText.getPaint().setFakeBoldText(true);
		// Without a network the first request is skipped and a toast is shown, but the adapter and
		// listeners are still attached below, so a later pull-up can load data.
		if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
			proDialog.show();
			getDataFromNet();// 去服务器获取数据
		} else {
			ToastUtils.show(mContext,
					getResources().getString(R.string.net_work_err));// 网络不好
		}

		myOrderAdapter = new MyOrderAdapter(mContext, myOrderList);
		myOrderListView.setAdapter(myOrderAdapter);
		// Only pulling from the end is enabled, which is why onPullDownToRefresh is left empty.
		myOrderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		myOrderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
					// On an empty list the cursor stays as it was (initially ""), so the first
					// page is requested again.
					if (myOrderList.size() > 0) {

						cursor = String.valueOf(myOrderList.get(
								myOrderList.size() - 1).getId());

					}

					getDataFromNet();
				} else {
					// Without a network the refresh indicator must still be stopped, or it keeps
					// spinning.
					refreshComplete();
					ToastUtils.show(mContext,
							getResources().getString(R.string.net_work_err));// 网络不好
				}

			}
		});

		myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position is one ahead of the index in myOrderList, so subtracting one
				// maps the first data row to index 0.
				MyOrder myOrder = myOrderList.get(position - 1);
				bundle.putParcelable("doctor", myOrder.getDoctor());
				bundle.putParcelable("hospital", myOrder.getHospital());
				bundle.putParcelable("department", myOrder.getDepartment());

				bundle.putString("date", myOrder.getDate());
				bundle.putString("detailTime", myOrder.getTime());

				intent.putExtras(bundle);
				// OrderDetailActivity checks this extra to decide whether its back action just
				// returns here.
				intent.putExtra("from", "MyOrderActivity.Class");
				startActivity(intent);
			}
		});

	}

	/**
	 * 用于从服务器请求数据
	 */
	private void getDataFromNet() {
		Response.Listener<String> listener = new Response.Listener<String>() {

			// 成功，并有数据
			@Override
			public void onResponse(String response) {
				// Stops the pull indicator and the dialog before parsing, so they close even if
				// parsing fails.
				myOrderListView.onRefreshComplete();
				proDialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(response);
					String data = json.getString("data");
					// The raw text "[]" marks the end of the data and shows the "no more data"
					// toast, or the "no appointments yet" hint when nothing has been loaded.
					if (!"[]".equals(data)) {
						Gson gson = new Gson();
						List<MyOrder> orderList = gson.fromJson(data,
								new TypeToken<List<MyOrder>>() {
								}.getType());

						// Appends the page rather than replacing the list, because paging always
						// extends what is already loaded.
						myOrderList.addAll(orderList);
						myOrderAdapter.notifyDataSetChanged();

						LogUtils.e("size:" + myOrderList.size());
						if (myOrderList.size() == 0)
							ToastUtils.show(mContext, "您还没有预约哦，快去预约医生吧");
						// Only the newly fetched page is saved, not the whole list.
						DbHelper.getDbUtils((short) 1).saveOrUpdateAll(orderList);

					} else if (myOrderList.size() == 0) {
						ToastUtils.show(mContext, "您还没有预约哦，快去预约医生吧");
					} else {
						ToastUtils.show(mContext, "没有更多数据了");
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			// error回调
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the UI state is reset; the cursor is kept, so the next pull-up
				// retries the same page.
				proDialog.dismiss();
				myOrderListView.onRefreshComplete();
			}
		};
		RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
				"/appointments", true, cursor, count, listener, errorListener);

	}

	/**
	 * 刷新结束
	 */
	private void refreshComplete() {
		// Posting defers onRefreshComplete until after the current refresh callback has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				myOrderListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 刷新
	 */
	private void reRefreshing() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				myOrderListView.onRefreshComplete();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						myOrderListView.setRefreshing(true);
					}
				}, 100); // 代码实现自动下拉刷新
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the slide-out animation after the normal back handling finishes this screen.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
