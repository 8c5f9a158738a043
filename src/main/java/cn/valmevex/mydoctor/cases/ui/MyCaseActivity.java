/*
 * Lists the user's medical records page by page. initData makes the first GET with an empty cursor
 * and a count of "5", and each successful response appends the parsed records to mCaseList, the
 * list the adapter displays. Pulling up from the end sets the cursor to the last loaded record's
 * id and fetches the next page. A "data" value of exactly "[]" only shows a "没有了" toast. Tapping a
 * row opens CaseDetailActivity with that record's id. The "添加" button opens AddCaseActivity for a
 * result, and RESULT_OK clears the list and cursor and reloads from the first page.
 */
package cn.valmevex.mydoctor.cases.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.cases.adapter.MyCaseAdapter;
import cn.valmevex.mydoctor.cases.entity.MedicalRecords;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <dl>
 * <dd>Description: 我的病例</dd>
 * </dl>
 */
public class MyCaseActivity extends BaseActivity {
    private PullToRefreshListView caseListView;
    /**
     * The same list object is given to MyCaseAdapter, so it must be changed in place (addAll,
     * clear) and then followed by notifyDataSetChanged. Replacing the reference would leave the
     * adapter showing the old list.
     */
    private List<MedicalRecords> mCaseList = new LinkedList<MedicalRecords>();
    private TextView addTextView;
    private TextView titleView;
    /**
     * Request code for AddCaseActivity. onActivityResult only checks the result code, not this
     * value.
     */
    private static final int ADD_MY_CASE = 1;
    /**
     * Set to this activity in initView and used for dialogs, toasts, requests and intents.
     */
    private Context context;
    private LoadingDialog proDialog;

    private MyCaseAdapter myCaseAdapter;

    /**
     * Lets refreshComplete post onRefreshComplete onto the UI thread's queue instead of calling it
     * immediately.
     */
    private Handler mHandler = new Handler();
    /**
     * Empty for the first page, otherwise the id of the last loaded record as a string.
     */
    private String cursor = "";
    /**
     * Page size, sent as a string with each request.
     */
    private String count = "5";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_case);
        context=this;
        titleView = (TextView) findViewById(R.id.tvTop);
        caseListView = (PullToRefreshListView) findViewById(R.id.id_cases_listview);
        proDialog=new LoadingDialog(context,getResources().getString(R.string.request_loading));
    }

    @Override
    protected void initData() {
        titleView.setText("我的病历");
        titleView.getPaint().setFakeBoldText(true);

        ImageView backimge= (ImageView) findViewById(R.id.back_iv);
        //返回键
        backimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (NetWorkDetectionUtils.checkNetworkAvailable(context))
        {
            proDialog.show();
            getDataFromNet();
        }else {
            ToastUtils.show(context, "网络连接不可用");
        }

        addTextView = (TextView) findViewById(R.id.submit_tv);
        addTextView.setVisibility(View.VISIBLE);
        addTextView.setText("添加");
        addTextView.setOnClickListener(this);


         // Gets the same mCaseList instance that the response listener later appends to.
         myCaseAdapter = new MyCaseAdapter(context,mCaseList);
        caseListView.setAdapter(myCaseAdapter);
        // Only pull-up paging is enabled, which is why onPullDownToRefresh does nothing.
        caseListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        caseListView.getRefreshableView().setDividerHeight(2);

        caseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    // With an empty list the previous cursor stays unchanged. Otherwise a last
                    // record with id 17 gives a cursor of "17".
                    if (!mCaseList.isEmpty()) {
                        cursor = String.valueOf(mCaseList.get(mCaseList.size() - 1).getId());
                    }
                    getDataFromNet();
                } else {
                    // Stops the pull indicator even though no request was made.
                    refreshComplete();
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }

            }
        });




        caseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(context,CaseDetailActivity.class);
                // The click position is offset by one from the list index, so the first record
                // arrives as i=1 and is read as mCaseList.get(0).
                intent.putExtra("caseId",mCaseList.get(i-1).getId());
                startActivity(intent);
            }
        });


    }


    /**
     * 获取数据
     */
    private void getDataFromNet()
    {
        Response.Listener<Object> successListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                // Both the dialog and the pull indicator are stopped before parsing, so they close
                // whatever the response contains.
                proDialog.dismiss();
                caseListView.onRefreshComplete();
                String data=null;
                try {
                    Gson gson = new Gson();
                    JSONObject jObject=new JSONObject((String) o);
                    data=jObject.getString("data");
                    // Only the exact string "[]" counts as no more records. Any other value is
                    // parsed as a list of MedicalRecords.
                    if(!"[]".equals(data)){
                        List<MedicalRecords> temp = gson.fromJson(data, new TypeToken<List<MedicalRecords>>(){}.getType());
                        // New records are appended after earlier pages without removing
                        // duplicates.
                        mCaseList.addAll(temp);
                        myCaseAdapter.notifyDataSetChanged();

                    }else{
                        ToastUtils.show(context, "没有了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                    caseListView.onRefreshComplete();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                caseListView.onRefreshComplete();
            }
        };
        // Unlike the detail request, this one passes true along with the paging cursor and count.
        RequestUtils.createRequest_GET(context,Urls.getMopHostUrl(),"/medicalRecords",true,cursor,count,successListener,errorListener);
    }

    private void refreshComplete()
    {
        // Posting defers the call until the current callback returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Call onRefreshComplete when the list has been refreshed.
                caseListView.onRefreshComplete();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_tv:
                Intent intents=new Intent(context,AddCaseActivity.class);
                startActivityForResult(intents,ADD_MY_CASE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a launched activity reloads from scratch. Clearing the list and
        // resetting the cursor first makes the request fetch the first page, not append to a later
        // one.
        switch (resultCode){
            case Activity.RESULT_OK:
                proDialog.show();
                mCaseList.clear();
                myCaseAdapter.notifyDataSetChanged();
                cursor = "";
                getDataFromNet();
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause to keep analytics sessions aligned with visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
