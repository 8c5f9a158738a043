/*
 * Lists the departments of the hospital whose id arrives as the "hospitalId" extra, fetched once
 * with GET "/hospitals/{id}". Tapping a department opens DepartDocListActivity with that
 * department's id. initView binds the views and sets the title. initData starts the request and
 * sets the click listener.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.content.Intent;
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
import cn.valmevex.mydoctor.orders.adapter.DepartAdapter;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartListActivity extends BaseActivity {
    private ListView listview;
    /**
     * Stays null until a non-empty response arrives, and is replaced together with the adapter on
     * each such response.
     */
    private ArrayList<Department> departments;
    private DepartAdapter departAdapter;
    private LoadingDialog proDialog;
    private ImageView back_iv;
    private TextView title_top;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_depart_list);
        proDialog=new LoadingDialog(context,getResources().getString(R.string.request_loading));
        title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
        title_top.setText("科室列表");
        title_top.getPaint().setFakeBoldText(true);
        listview = (ListView) findViewById(R.id.depart_list);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String hospid = getIntent().getStringExtra("hospitalId");
        if(NetWorkDetectionUtils.checkNetworkAvailable(context)){
            proDialog.show();
            getDepartData(hospid);
        }else{
            ToastUtils.show(context, "网络连接失败，请检查网络");

        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(context,DepartDocListActivity.class);
                // The position is used directly because this plain ListView has no header row,
                // unlike the doctor list it opens.
                intent1.putExtra("departmentId",departments.get(position).getId());
                startActivity(intent1);
            }
        });
    }

    /**
     * On success, the "data" field is parsed as one Hospital object, and its departments become
     * the list's adapter. Failures only close the loading dialog and log any response body.
     */
    private void getDepartData(String hospid) {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    proDialog.dismiss();
                    JSONObject jsonObject = new JSONObject((String) response);
                    String dataresult = jsonObject.getString("data");
                    // A "[]" result leaves the list without an adapter, so the screen stays empty
                    // with no message.
                    if (!"[]".equals(dataresult)) {
                        //请求到科室列表
                        Hospital hospital = new Gson().fromJson(dataresult, Hospital.class);
                        departments = hospital.getDepartments();
                        LogUtils.e("departments="+departments.size());
                        departAdapter = new DepartAdapter(context,departments);
                        listview.setAdapter(departAdapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
                // 超时或无连接时没有响应体
                if (error.networkResponse != null) {
                    LogUtils.i(new String(error.networkResponse.data));
                }
            }
        };
        // The cursor and count are empty because the departments arrive in a single response, not
        // in pages.
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),
                "/hospitals/" + hospid, false, "",
                "",listener, errorListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.back_iv:

                onBackPressed();
                break;

            default:break;
        }

    }
}
