/*
 * Shows one hospital's comments in a list that loads more when pulled up, using a paged GET on
 * /hospitals/{hospitalId}/comments. It reuses the doctor comment layout and its view ids. initView
 * binds the views; initData reads hospitalId, requests the first page, and attaches HosComAdapter
 * and the pull-up listener. getDataFromNet appends each parsed page of HosComment to commentList,
 * the adapter's backing list, and stores nothing on disk. The cursor field links the pull-up
 * handler, which sets it from the last loaded row, to the request, which sends it.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.adapter.HosComAdapter;
import cn.valmevex.mydoctor.orders.entity.HosComment;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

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
 * 描述:医院点评列表
 */
public class HosComListActivity extends BaseActivity {
    private TextView title_top;

    private PullToRefreshListView commentListView;// 评论列表
    /**
     * Passed to HosComAdapter by reference, so rows appear only after an append followed by
     * notifyDataSetChanged. The shown code never removes entries.
     */
    private List<HosComment> commentList = new LinkedList<HosComment>();
    private HosComAdapter commentAdapter;
    private LoadingDialog proDialog;
    private String hospitalId;// 医院id
    private ImageView back_iv;// 返回
    private TextView comment_tv;// 评论

    /**
     * Empty for the first page. Afterwards it is the id of the last loaded comment: after 20 rows
     * ending in id 88, the next request sends "88" with count "10".
     */
    private String cursor = "";// 评论列表游标（最后一条记录id）
    private String count = "10";// 每次拉去评论列表数目
    private Handler mHandler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doctor_comment_list);
        title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
        commentListView = (PullToRefreshListView) findViewById(R.id.doctor_comment_list);
        proDialog = new LoadingDialog(context, getResources().getString(R.string.request_loading));
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        comment_tv = (TextView) findViewById(R.id.comment_tv);
        comment_tv.setVisibility(View.VISIBLE);
        comment_tv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_top.setText("医院点评列表");
        title_top.getPaint().setFakeBoldText(true);

        // The launcher must pass "hospitalId", since it is placed into the URL path and forwarded
        // to AddCommentActivity under the same key.
        hospitalId = getIntent().getStringExtra("hospitalId");
        // 请求点评
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            // Without network nothing is requested here; a later pull-up fetches the first page
            // with the still empty cursor.
            proDialog.show();// 显示进度对话框
            getDataFromNet(hospitalId);
        } else {
            ToastUtils.show(context, R.string.net_work_err);
        }

        commentAdapter = new HosComAdapter(commentList, context);
        commentListView.setAdapter(commentAdapter);
        // Only pull-from-end is enabled, which is why the pull-down callback below is empty.
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        commentListView.getRefreshableView().setDividerHeight(2);

        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(// 上拉刷新
                    PullToRefreshBase<ListView> refreshView) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    if (commentList.size() > 0) {
                        // The cursor is taken from the tail of commentList just before each load.
                        // While the list is still empty, the old value is kept.
                        cursor = String.valueOf(commentList.get(commentList.size() - 1).getId());
                    }
                    getDataFromNet(hospitalId);
                } else {
                    // The gesture has already started the refreshing state, so it must be ended
                    // here or the spinner stays.
                    refreshComplete();// 完成刷新
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_iv:
            onBackPressed();
            break;
        case R.id.comment_tv:// 点评
            // A non-null user counts as logged in. Otherwise a toast is shown and LoginActivity
            // opens instead of the comment form.
            if (ValmevexApplication.getApplication().getUser_2()!=null) {
                Intent comIntent = new Intent(context, AddCommentActivity.class);
             comIntent.putExtra("hospitalId", hospitalId);
                startActivity(comIntent);
            } else {
                ToastUtils.show(context, "请先登录~");
                 Intent loginIntent = new Intent(context, LoginActivity.class);
              startActivity(loginIntent);
            }

            break;
        default:
            break;
        }

    }

    /**
     * 获取点评列表
     */
    private void getDataFromNet(final String hospitalId) {
        // Creates the callbacks for one page, then sends the GET with cursor and count. Parsing
        // and appending happen later, in onResponse.
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                // The indicators are cleared before parsing, so a malformed body still ends the
                // spinner and dialog.
                commentListView.onRefreshComplete();
                proDialog.dismiss();
                try {
                    Gson gson;
                    gson = new Gson();
                    // The response must be a String with a JSON object whose "data" holds the
                    // array. A missing key raises JSONException, which leads to the failure toast.
                    JSONObject obj = new JSONObject((String) response);
                    String data = obj.getString("data");
                    // The exact text "[]" means no more comments; the list is left untouched.
                    if (!"[]".equals(data)) {
                        List<HosComment> hosCommentList = gson.fromJson(data,
                                new TypeToken<List<HosComment>>() {
                                }.getType());
                        commentList.addAll(hosCommentList);
                        commentAdapter.notifyDataSetChanged();
                        LogUtils.i("评论data的大小：" + commentList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "获取点评失败");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures append nothing and leave the cursor unchanged, so pulling again retries
                // the same page.
                proDialog.dismiss();
                commentListView.onRefreshComplete();

            }
        };
        LogUtils.e("cursor=" + cursor);
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/hospitals/" + hospitalId
                + "/comments", true, cursor, // 记录id，可以不传;
                count,// 条数查询个数
                listener, errorListener);
    }

    /**
     * 完成刷新.
     */
    private void refreshComplete() {
        // Posting to mHandler delays ending the refresh until the current callback has returned.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                commentListView.onRefreshComplete();
            }
        });
    }

    /**
     * Ends the current refresh, then restarts the refreshing state 100 ms later.
     */
    private void reRefreshing() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                commentListView.onRefreshComplete();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        commentListView.setRefreshing(true);
                    }
                }, 100);
            }
        });
    }

}
