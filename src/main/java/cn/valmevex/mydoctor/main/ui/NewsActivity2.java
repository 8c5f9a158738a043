/*
 * Shows a paged message list that loads more items when the user pulls up from the end. initView
 * builds the title, the list and a loading dialog, and initData, which uses those views, starts
 * the first request when a network is available. getDataFromNet sends a GET request to
 * "/messages/" with a cursor and a page size of "10", and each reply appends the parsed Message
 * entries to myNewsList, which the adapter displays. The cursor is empty for the first page and is
 * then set to the id of the last message loaded.
 */
package cn.valmevex.mydoctor.main.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.main.adapter.MyNewsAdapter;
import cn.valmevex.mydoctor.main.entity.Message;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity2 extends BaseActivity {
	private ImageView back_iv;
	private LoadingDialog proDialog; // 联网数据成功之前的dialog
	private PullToRefreshListView listView; // 刷新listview
	private MyNewsAdapter myNewsAdapter; // 我的消息适配器
	private Handler mHandler = new Handler();

	/**
	 * Empty on the first request. Before each pull-up it becomes the last loaded message's id.
	 */
	private String cursor = "";
	/**
	 * Page size, sent as a string alongside the cursor.
	 */
	private String count = "10";

	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged
	 * updates the screen; reassigning the field would break that link.
	 */
	private List<Message> myNewsList = new ArrayList<Message>(); // 我的消息列表

	// 初始化View
	@Override
	protected void initView() {
		setContentView(R.layout.activity_news);
		TextView title_top = (TextView) findViewById(R.id.id_include)
				.findViewById(R.id.tvTop);
		title_top.setText("我的消息");
		title_top.getPaint().setFakeBoldText(true);
		listView = (PullToRefreshListView) findViewById(R.id.news_lv);
		proDialog = new LoadingDialog(context,
				getResources().getString(R.string.request_loading));
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
	}

	// 数据初始化
	@Override
	protected void initData() {
		if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
			proDialog.show();
			getDataFromNet();
		} else {
			ToastUtils.show(context,
					getResources().getString(R.string.net_work_err));
		}
		myNewsAdapter = new MyNewsAdapter(context, myNewsList);
		listView.setAdapter(myNewsAdapter);
		// Only pulling up from the end triggers a load, which is why onPullDownToRefresh is empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
					// If the last loaded message has id 57, the next request uses cursor "57".
					// With an empty list the cursor keeps its previous value.
					if (myNewsList.size() > 0) {
						cursor = String.valueOf(myNewsList.get(
								myNewsList.size() - 1).getId());
					}
					getDataFromNet();
				} else {
					// Ends the pull state by posting to mHandler, so it runs after this listener
					// returns.
					refreshComplete();
					ToastUtils.show(context,
							getResources().getString(R.string.net_work_err));
				}
			}
		});
	}

	/* 从网络请求数据 */
	private void getDataFromNet() {
		Response.Listener listener = new Response.Listener() {

			@Override
			public void onResponse(Object object) {
				try {
					// 关闭刷新列表
					listView.onRefreshComplete();
					proDialog.dismiss();
					String data = new JSONObject((String) object)
							.getString("data");// 获取data内容
					LogUtils.e("messagedate=" + data);
					// 判断是否还有数据请求
					if (!"[]".equals(data)) {
						List<Message> messageList = new Gson().fromJson(data,
								new TypeToken<List<Message>>() {
								}.getType());
						myNewsList.addAll(messageList);
						myNewsAdapter.notifyDataSetChanged();
						// 第一次查看无更多消息时提示
						if (myNewsList.size() == 0) {
							ToastUtils.show(context, "您还没有消息哦");
						}
					} else if (myNewsList.size() == 0) {
						ToastUtils.show(context, "您还没有消息哦");
					} else {
						ToastUtils.show(context,
								getString(R.string.no_more_data));
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or has no "data" field. The user sees no
					// message, but the loading dialog still closes.
					proDialog.dismiss();
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network failures close the dialog and end the pull, and only log the error, with
				// no toast.
				proDialog.dismiss();
				LogUtils.e("error:" + volleyError.getMessage());
				listView.onRefreshComplete();
			}
		};
		// Passes the current cursor and the count "10" for the next page.
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),
				"/messages/", true, cursor, count, listener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			// The back icon behaves like the device back key.
			this.onBackPressed();
			break;
		default:
			break;
		}

	}

	// 通过Handler结束列表的刷新状态
	private void refreshComplete() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}
}
