/*
 * Shows one doctor's comments in a list that loads more when pulled up, using a paged GET on
 * /doctors/{doctorId}/comments. initView binds the views and the loading dialog. initData then
 * reads doctorId, sends the first page request, and attaches DocComAdapter and the pull-up
 * listener. Every page goes through getDataFromNet, whose success callback appends the parsed
 * Comment objects to commentList and saves them through DbHelper. The cursor field links the
 * pull-up handler, which sets it, to the request, which sends it.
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
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.adapter.DocComAdapter;
import cn.valmevex.mydoctor.orders.entity.Comment;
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
 * 描述:医生点评列表
 */
public class DoctorComListActivity extends BaseActivity {
    private TextView title_top;
    private PullToRefreshListView commentListView;// 评论列表
    /**
     * This list is handed to DocComAdapter by reference, so adding to it and calling
     * notifyDataSetChanged is how new pages reach the screen. The shown code only ever appends to
     * it.
     */
    private List<Comment> commentList = new LinkedList<Comment>();
    private DocComAdapter commentAdapter;
    private LoadingDialog proDialog;
    private String doctorId;// 医生id
    private ImageView back_iv;// 返回
    private TextView comment_tv;// 评论

    /**
     * Starts empty, so the first request carries no record id. After that it holds the id of the
     * last loaded comment: with 10 rows whose last id is 57, the next request sends cursor "57".
     */
    private String cursor = "";// 评论列表游标（最后一条记录id）
    private String count = "10";// 每次拉去评论列表数目
    private Handler mHandler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_doctor_comment_list);
        title_top = (TextView) findViewById(R.id.id_include).findViewById(
                R.id.tvTop);
        commentListView = (PullToRefreshListView) findViewById(R.id.doctor_comment_list);
        proDialog = new LoadingDialog(context, getResources().getString(
                R.string.request_loading));
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        comment_tv = (TextView) findViewById(R.id.comment_tv);
        comment_tv.setVisibility(View.VISIBLE);
        comment_tv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_top.setText("医生点评列表");
        title_top.getPaint().setFakeBoldText(true);
        // The launcher must supply the "doctorId" extra, because it is concatenated into the
        // request path and forwarded to AddCommentActivity.
        doctorId = getIntent().getStringExtra("doctorId");
        // 请求点评
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            // With no network the first page is never requested, so the list stays empty and a
            // later pull-up starts again from the empty cursor.
            proDialog.show();// 显示进度对话框
            getDataFromNet(doctorId);
        } else {
            ToastUtils.show(context, R.string.net_work_err);
        }

        commentAdapter = new DocComAdapter(commentList, context);
        commentListView.setAdapter(commentAdapter);
        // Only pulling from the end is enabled, so load-more is the only refresh gesture and the
        // pull-down callback below stays empty.
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        commentListView.getRefreshableView().setDividerHeight(2);

        commentListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(// 上拉刷新
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                            if (commentList.size() > 0) {
                                // The cursor is recomputed from the current last row right before
                                // each load. While the list is empty, the previous value is kept.
                                cursor = String
                                        .valueOf(commentList.get(
                                                commentList.size() - 1).getId());
                            }
                            getDataFromNet(doctorId);
                        } else {
                            // The pull-up gesture has already put the list into its refreshing
                            // state, so that state must be ended here or the footer spinner would
                            // stay visible.
                            refreshComplete();// 完成刷新
                            ToastUtils.show(
                                    context,
                                    getResources().getString(
                                            R.string.net_work_err));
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
            // A non-null user from the application object counts as logged in. Only then is
            // AddCommentActivity opened with the same doctorId; otherwise the login screen opens.
            if (ValmevexApplication.getApplication().getUser_2()!=null) {
                Intent comIntent = new Intent(context, AddCommentActivity.class);
                comIntent.putExtra("doctorId", doctorId);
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
    private void getDataFromNet(final String doctorId) {
        // Builds the success and error callbacks for one page request, then sends the GET with
        // cursor and count. Results arrive later through these callbacks and are merged into
        // commentList.
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                // The spinner and dialog are cleared before parsing, so they end even when the
                // body cannot be parsed.
                commentListView.onRefreshComplete();
                proDialog.dismiss();
                try {
                    Gson gson;
                    gson = new Gson();
                    // The response must be the raw body String holding a JSON object whose "data"
                    // member is the comment array. A missing "data" key raises JSONException and
                    // shows the failure toast.
                    JSONObject obj = new JSONObject((String) response);
                    String data = obj.getString("data");
                    LogUtils.e("评论：" + data);
                    // An empty page "[]" is skipped without touching the list or the database, so
                    // pulling past the last page only ends the spinner.
                    if (!"[]".equals(data)) {
                        List<Comment> docCommentList = gson.fromJson(data,
                                new TypeToken<List<Comment>>() {
                                }.getType());
                        commentList.addAll(docCommentList);
                        commentAdapter.notifyDataSetChanged();
                        // Saving happens after the list is updated, so a DbException here only
                        // prints a stack trace and the new comments stay visible.
                        DbHelper.getDbUtils((short) 1).saveOrUpdateAll(
                                docCommentList);
                        LogUtils.i("评论data的大小：" + commentList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "获取点评失败");
                } catch (DbException e) {
					e.printStackTrace();
				}

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing is appended and the cursor is unchanged, so the next
                // pull-up asks for the same page again.
                proDialog.dismiss();
                commentListView.onRefreshComplete();

            }
        };
        LogUtils.e("cursor=" + cursor);
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),
                "/doctors/" + doctorId + "/comments", true, cursor, // 记录id，可以不传;
                count,// 条数查询个数
                listener, errorListener);
    }

    /**
     * 完成刷新.
     */
    private void refreshComplete() {
        // Ends the refresh by posting to mHandler rather than calling directly, so it runs after
        // the current listener callback returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                commentListView.onRefreshComplete();
            }
        });
    }

    /**
     * Ends any current refresh and, 100 ms later, puts the list back into its refreshing state.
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

    @Override
    protected void onResume() {
        // Redraws rows from the in-memory commentList when the screen returns, without refetching.
        // commentAdapter must already have been created by initData.
        commentAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
