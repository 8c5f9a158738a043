/*
 * Shows the user's insurance cards in a pull-to-refresh list, pages them from the server, and lets
 * the user add a new one. Each fetch goes through getNetDate, and its response either replaces the
 * list or appends to it, depending on the shared isMore flag and the cursor field. Pulling up sets
 * the cursor to the last item's id, while resuming, returning with result code 10, or a successful
 * add resets to the first page. The adapter reads the same insuranceList and loads each card's
 * first image from a local file, then the memory cache, then the network.
 */
package cn.valmevex.mydoctor.insurances.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.insurances.entity.MyInsuranceItem;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;
import cn.valmevex.mydoctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class calls initView before initData, because initData uses the views that initView
 * looks up.
 */
public class MyInsuranceActivity extends BaseActivity {

	private static final String TAG = "MyInsuranceActivity";
	private static final int ACTION_ADD_INSURE = 1;

	private List<MyInsuranceItem> insuranceList = new ArrayList<MyInsuranceItem>();

	private TextView titleText;

	private PullToRefreshListView listView;
	private MyListViewAdapter listviewAdapter;

	private TextView exitTextView;

	private ProDialog proDialog;

	/**
	 * cursor is the id of the last item already shown, and an empty value asks for the first page.
	 * count is the page size sent with every request.
	 */
	private String cursor = "";
	private String count = "10";

	/**
	 * Scratch fields that getView overwrites for each row it binds, so they only hold the most
	 * recently bound row's image.
	 */
	private String pathname = "";
	private String path = "";
	private SaveImage bitmapCache = new SaveImage();

	/**
	 * True means the next response is appended to the list, and false means it replaces the list.
	 */
	private boolean isMore = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_insurance);
		titleText = (TextView) findViewById(R.id.tvTop);
		
		listView = (PullToRefreshListView) findViewById(R.id.insurance_lv);
		proDialog = new ProDialog(context,
				getResources().getString(R.string.request_loading));

		ImageView backimge = (ImageView) findViewById(R.id.back_iv);
		backimge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		titleText.setText("我的保险");
		titleText.getPaint().setFakeBoldText(true);
		
		exitTextView = (TextView) findViewById(R.id.submit_tv);
		exitTextView.setVisibility(View.VISIBLE);
		exitTextView.setText("添加");
		exitTextView.setOnClickListener(this);
		listviewAdapter = new MyListViewAdapter();
		listView.setAdapter(listviewAdapter);
		// Only pulling up from the end of the list triggers a refresh, which is why
		// onPullDownToRefresh is left empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
					if (insuranceList.size() > 0) {
						// For example, if the last loaded item has id 42, the next request asks
						// for the page after id 42.
						cursor = String.valueOf(insuranceList
								.get(insuranceList.size() - 1).getId());
						isMore = true;
						getNetDate();
					} else {
						// With nothing loaded the first page is requested again.
						getNetDate();
					}
				} else {
					// Even when no request is made, the pull indicator must still be stopped, or
					// it keeps spinning.
					refreshComplete();
					ToastUtils.show(
							context,
							getResources().getString(
									R.string.net_work_err));
				}
			}
		});
		if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
			proDialog.show();
			getNetDate();
		} else {
			ToastUtils.show(context,
					getResources().getString(R.string.net_work_err));
		}
	}

	/**
	 * 页面显示监听 统计页面
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every resume, including the return from AddInsuranceActivity, resets paging and reloads
		// the first page.
		isMore = false;
		cursor = "";
		getNetDate();
	}

	/**
	 * 页面离开监听 统计页面
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit_tv:
			Intent intent = new Intent(context, AddInsuranceActivity.class);
			startActivityForResult(intent, ACTION_ADD_INSURE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 reloads the list whatever the request code was. RESULT_OK only acts on
		// ACTION_ADD_INSURE.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case ACTION_ADD_INSURE:
				Insurances mi = data.getParcelableExtra("company");
				Plans pl = data.getParcelableExtra("companyPlan");
				// Only the chosen plan is sent to the server, and data must be non-null here.
				addInsuranceItem(pl);
				break;
			}
			break;
		case 10:
			proDialog.show();
			isMore = false;
			getNetDate();
			break;

		}
	}

	/**
	 * 添加保险
	 * 
	 */
	private void addInsuranceItem(Plans plan) {
		// After a successful add, the first page is reloaded so the new card replaces the old list
		// contents.
		Response.Listener<Object> respListener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object paramT) {
				proDialog.show();
				isMore = false;
				getNetDate();
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed add only logs the server's response body, and the list and dialog are
				// left as they were.
				if (error.networkResponse != null) {
					Log.v("MyInsuranceActivitypost",new String(error.networkResponse.data));
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("plan", plan.getId());		
		Log.v("params:", params.toString());
		RequestUtils.createRequest(context, Urls.getMopHostUrl(),
				"/insuranceItems", false, params, true, respListener,
				errListener);
	}

	/**
	 * 获取网络数据
	 * 
	 */
	private void getNetDate() {
		Response.Listener<Object> respListener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object paramT) {
				proDialog.dismiss();
				listView.onRefreshComplete();
				try {
					Gson gson = new Gson();
					// The response is a JSON string whose "data" field holds the array of cards as
					// text.
					String gName = new JSONObject((String) paramT)
							.getString("data");
					// An empty page keeps the current list and shows a toast, but
					// notifyDataSetChanged still runs.
					if (!"[]".equals(gName)) {
						List<MyInsuranceItem> mylist = gson.fromJson(gName,
								new TypeToken<List<MyInsuranceItem>>() {
								}.getType());
						if (isMore) {
							insuranceList.addAll(mylist);
						} else {
							// On a first-page load the old items are cleared first, so cards are
							// not duplicated after a resume or an add.
							insuranceList.clear();
							insuranceList.addAll(mylist);
						}
					} else {
						ToastUtils.show(context, "没有更多保险卡了");
					}
					listviewAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the spinners stop, and the list keeps what it had.
				listView.onRefreshComplete();
				proDialog.dismiss();
			}
		};
		// Sends cursor and count as the paging parameters to the same endpoint that
		// addInsuranceItem posts to.
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),
				"/insuranceItems", true, cursor, count, respListener,
				errListener);
	}

	/**
	 * 停止列表更新
	 */
	private Handler mHandler = new Handler();

	private void refreshComplete() {
		// The Handler was created on the activity's thread, so onRefreshComplete runs on a later
		// pass of that thread's message loop rather than inside the refresh callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}

	// ListView 的适配器
	private class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return insuranceList.size();
		}

		@Override
		public Object getItem(int position) {
			return insuranceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
			// A recycled row already carries its ViewHolder as its tag, so findViewById is needed
			// only for newly inflated rows.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(context, R.layout.item_insurance_list, null);
				holder = new ViewHolder();
				holder.insurance_iv = (ImageView) view
						.findViewById(R.id.insurance_iv);
				holder.insurance_value_tv = (TextView) view
						.findViewById(R.id.insurance_value_tv);
				holder.insurance_value = (TextView) view
						.findViewById(R.id.insurance_value);
				view.setTag(holder);
			}

			// A card with no name yet shows a waiting-for-verification label and an empty value.
			if (insuranceList.get(position).getName() == null) {
				holder.insurance_value_tv.setText("等待验证");
				holder.insurance_value.setText("");
			} else {
				// The name is split at its last "-": "A-B-C" shows "A-B" in the first field and
				// "C" in the second.
				holder.insurance_value_tv.setText(insuranceList.get(position)
						.getName().substring(0, insuranceList.get(position).getName().lastIndexOf("-")));
				holder.insurance_value.setText(insuranceList.get(position)
						.getName().substring(insuranceList.get(position).getName().lastIndexOf("-")+1));
			}
			int emptyImageId = R.drawable.ic_empty;
			if (insuranceList.get(position).getImages() != null
					&& insuranceList.get(position).getImages().size() > 0) {
				// Only the first image is shown, and it is looked up under FileUtils.path using
				// the same relative name as on the CDN.
				pathname = insuranceList.get(position).getImages().get(0);				
				path = FileUtils.path + pathname;
				File file = new File(path);
				// A local file is decoded at 100 by 100. Otherwise the URL is built from the
				// stored CDN host and checked in the memory cache before anything is downloaded.
				if (file.exists()) {
					holder.insurance_iv.setImageBitmap(bitmapCache.smartImage(path, 100, 100));
				} else {
					String url = "http://" + "www." + PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key",
							"images.cdn.example") + "/"
							+ pathname;
					if (bitmapCache.getBitmap(url) != null) {
						holder.insurance_iv.setImageBitmap(bitmapCache.getBitmap(url));
					} else {
						// Set to the directory part of path, so "a/b/c.jpg" becomes "a/b/".
						bitmapCache.imagepath = path.substring(0,
								path.lastIndexOf("/") + 1);						
						ImageLoader imageLoader = new ImageLoader(
								RequestUtils.getRequestQueue(context), bitmapCache);
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(
								holder.insurance_iv, emptyImageId, emptyImageId);
						// The placeholder is shown while loading and on error, and the image is
						// requested at no more than 320 by 480.
						imageLoader.get(url, listener, 320, 480);
					}
				}
			} else {
				holder.insurance_iv.setImageResource(emptyImageId);
			}
			return view;
		}

	}

	/**
	 * Caches a row's three views in its tag so getView can rebind a recycled row without looking
	 * them up again.
	 */
	private class ViewHolder {
		ImageView insurance_iv;
		TextView insurance_value_tv;
		TextView insurance_value;
	}
}
