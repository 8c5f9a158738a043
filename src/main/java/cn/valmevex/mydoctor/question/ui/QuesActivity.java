package cn.valmevex.mydoctor.question.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.main.ui.adapter.ServeressAdapter;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer service: the common questions ("qa" of the static config), one per row.
 */
public class QuesActivity extends BaseActivity {

    private List<String> questions = new ArrayList<String>();
    private ServeressAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ques);
        TextView title = (TextView) findViewById(R.id.tvTop);
        title.setText("客服");
        ImageView back = (ImageView) findViewById(R.id.back_iv);
        back.setOnClickListener(this);
        adapter = new ServeressAdapter(context, questions);
        ((ListView) findViewById(R.id.id_ques_list)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray qa = new JSONObject(response).getJSONObject("data").getJSONArray("qa");
                    for (int i = 0; i < qa.length(); i++) {
                        questions.add(qa.getString(i));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e("error:" + error.getMessage());
            }
        };
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/static", false, "", "", listener, errorListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            finish();
        }
    }
}
