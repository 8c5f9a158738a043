/*
 * Shows hospital search results handed over by the launching screen and loads more when the user
 * pulls up at the end of the list. The first results and the keyword arrive as intent extras. A
 * pull-up takes the last hospital's id as the cursor and calls searchFromNet. Its listener appends
 * the parsed hospitals to the same hosplist the adapter displays and saves them to the local
 * database. Tapping a row opens that hospital's detail screen, and the loading dialog shown on
 * pull-up is dismissed by both the success and the error listener.
 */
package cn.valmevex.mydoctor.index.ui;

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
import cn.valmevex.mydoctor.index.adapter.HospitalAdapter;
import cn.valmevex.mydoctor.index.adapter.MyCollectionHosptAdapter;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class HospitalActivity extends Activity {

    private Context mContext;
    private HospitalAdapter hospitalAdapter;
    private PullToRefreshListView hospitallistview;
    private ArrayList<Hospital> hosplist;
    private LoadingDialog proDialog;
    private MyCollectionHosptAdapter hosptAdapter;
    private TextView titleView;
    /**
     * Keyword from the intent, reused as the q parameter on every pull-up request.
     */
    private String searchWord="";
    /**
     * Rewritten before each pull-up with the id of the last hospital shown, so the server
     * continues after it.
     */
    private String cursor = "";
    /**
     * Sent unchanged with every request, together with cursor.
     */
    private String count = "10";
    /**
     * Created during activity construction, so its runnables run on the UI thread's looper.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hospital_list);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        proDialog = new LoadingDialog(mContext, getResources().getString(R.string.request_loading));
        titleView = (TextView)findViewById(R.id.tvTop);
        hospitallistview = (PullToRefreshListView) findViewById(R.id.id_hospital_listview);
        // Only the pull-up gesture is enabled, which is why onPullDownToRefresh below is left
        // empty.
        hospitallistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ImageView backimge = (ImageView) findViewById(R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalActivity.this.finish();
            }
        });
    }

    private void initData() {
        titleView.setText("搜索: "+ getIntent().getStringExtra("keyword"));
        titleView.getPaint().setFakeBoldText(true);
        // The adapter is built on this same list object, so appending to hosplist and calling
        // notifyDataSetChanged is enough to show new rows.
        hosplist = (ArrayList<Hospital>) getIntent().getSerializableExtra("hosplist");
        searchWord = getIntent().getStringExtra("keyword");
        hosptAdapter = new MyCollectionHosptAdapter(mContext, hosplist);
        hospitallistview.setAdapter(hosptAdapter);
        hosptAdapter.notifyDataSetChanged();
        hospitallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, HospitalDetailActivity.class);
                // The pull-to-refresh list puts a header row before the data, so position 1 maps
                // to hosplist index 0.
                Hospital hospital = hosplist.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("id", hospital.getId());
                bundle.putString("isreview", "true");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        hospitallistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //向服务器获取下载数据数据
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    // The cursor is the id of the last hospital currently in the list, so each
                    // pull-up continues where the previous page ended; it must be set before
                    // searchFromNet reads it.
                    cursor = String.valueOf(hosplist.get(hosplist.size() - 1).getId());
                    searchFromNet(searchWord);
                } else {
                    // Without a network the pull is still ended, through refreshComplete, so the
                    // widget leaves its refreshing state before the toast shows.
                    refreshComplete();
                    ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                }
            }
        });
    }


    /**
     * Requests one page of search results for searchword, using the current cursor and count, and
     * on success appends the hospitals to hosplist.
     */
    private void searchFromNet(String searchword) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The dialog and the refresh indicator are reset before parsing, so they clear
                // even when the response fails to parse.
                proDialog.dismiss();
                hospitallistview.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String dat= jsonObject.getString("data");
                    // Only an empty array counts as the end of the results and shows the toast.
                    if(!dat.equals("[]")) {
                        JSONArray jsonArray = new JSONArray(dat);
                        JSONObject jsonObject1 = (JSONObject) jsonArray.get(0);
                        String type = jsonObject1.getString("_type");
                        // Only the first element's _type is checked; if it is not Hospital,
                        // nothing is appended and no message is shown.
                        if(type.equals("Hospital")){
                            Gson gson = new Gson();
                            List<Hospital> hospitalList = gson.fromJson(dat,new TypeToken<List<Hospital>>(){}.getType());
                            hosplist.addAll(hospitalList);
                            hosptAdapter.notifyDataSetChanged();
                            // Saving happens after the adapter is notified, so a DbException
                            // leaves the new rows on screen but not stored.
                            DbHelper.getDbUtils((short) 1).saveOrUpdateAll(hospitalList);
                        }
                    }
                    else {
                        ToastUtils.show(mContext,"暂时没有了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only resets the indicator and the dialog; the list is
                // unchanged, so the next pull asks again from the same last id.
                hospitallistview.onRefreshComplete();
                proDialog.dismiss();

            }
        };
        try {
            // The keyword is URL-encoded as UTF-8, so that, for example, a space becomes '+',
            // before it is appended to the path; cursor and count go to RequestUtils as separate
            // arguments.
            RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/search?q="+ URLEncoder.encode(searchword,"UTF-8"),
                    true, cursor, count, listener, errorListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posting defers onRefreshComplete until the current refresh callback has returned, instead of
     * ending the refresh from inside it.
     */
    private void refreshComplete() {
        // Call Refresh Complete
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hospitallistview.onRefreshComplete();
            }
        });
    }
    public void onResume() {
        super.onResume();
        //友盟Session
        MobclickAgent.onResume(this);//统计时长
    }

    /**
     * Closes the analytics session opened in onResume; the two calls stay paired so that each
     * visit's duration is measured.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
