/*
 * Shows the locally stored insurance companies and plans in a list so the user can pick a plan to
 * add, and also offers a way to add a group policy card instead. Two background tasks read every
 * Insurances and Plans row from the local database and refill the two shared lists handed to the
 * adapter. When the adapter reports a choice, the plan id is posted to the server, the chosen
 * company and plan are set as the activity result, and the screen closes whether the post succeeds
 * or fails.
 */
package cn.valmevex.mydoctor.insurances.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.insurances.adapter.InsureAdapter;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;
import cn.valmevex.mydoctor.view.ProDialog;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加保险
 */
public class AddInsuranceActivity extends BaseActivity {

    /**
     * The adapter is given the two list fields below, and the loaders later refill those same
     * lists in place.
     */
    private ListView listView;

    private InsureAdapter insureAdapter;

    private TextView titleView;

    private TextView exitTextView;

    private ArrayList<Insurances> insurancesList = new ArrayList<Insurances>();

    private ArrayList<Plans> planList = new ArrayList<Plans>();

    private TextView noneView;

    private Context mContext;

    private ProDialog proDialog;

    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        // Android requires window features to be requested before the content view is set, so this
        // call must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_insurance);

        mContext = this;

        ImageView backimge = (ImageView) findViewById(R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTop);
        listView = (ListView) findViewById(R.id.id_insure_listview);
        noneView = (TextView) findViewById(R.id.id_add_insure_card_none);
        exitTextView = (TextView) findViewById(R.id.submit_tv);
        // The title bar's right-hand text view is reused here as the add-group-policy button, so
        // it is made visible and routed to onClick.
        exitTextView.setVisibility(View.VISIBLE);
        exitTextView.setText("添加团单");
        exitTextView.setOnClickListener(this);

        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
    }

    @Override
    protected void initData() {
        titleView.setText("添加保险");
        TextPaint tp = titleView.getPaint();
        tp.setFakeBoldText(true);// 字体变粗

        // Both loads run in the background, and the insurance loader calls notifyDataSetChanged on
        // insureAdapter in onPostExecute, so the adapter must be assigned before that callback
        // runs.
        getPlanData(getBuilder());
        getDataFromDatabase(getBuilder());
        insureAdapter = new InsureAdapter(mContext, insurancesList, planList,
                new InsureAdapter.AddInsureListener() {
                    @Override
                    public void addInsure(Insurances insurances, Plans plans) {

                        // Both request callbacks in addInsuranceItem call finish(), so the result
                        // set just below is what the caller receives, with the company under
                        // "company" and the plan under "companyPlan".
                        addInsuranceItem(plans);
                        Intent comIntent = new Intent();
                        comIntent.putExtra("company", insurances);// 购买保险的公司
                        comIntent.putExtra("companyPlan", plans);// 购买保险的计划包
                        setResult(RESULT_OK, comIntent);
                    }
                });
        // The no-cards view gets its click listener only after the list is wired, and it leads to
        // the same screen as the title button.
        listView.setAdapter(insureAdapter);
        noneView.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        // Umeng session tracking needs matching resume and pause calls, which is why onPause below
        // mirrors this one.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Both views start the card-adding screen and close this one, so returning from there does
        // not come back to this list.
        switch (v.getId()) {
        case R.id.id_add_insure_card_none:
            Intent intent = new Intent(mContext, AddInsuranceCardActivity.class);
            startActivity(intent);
            finish();
            break;

        case R.id.submit_tv:
            Intent intents = new Intent(mContext, AddInsuranceCardActivity.class);
            startActivity(intents);
            finish();
            break;
        }
    }

    /**
     * Posts the chosen plan's id as the "plan" parameter to /insuranceItems on the MOP host, and
     * the request closes the activity when it completes.
     */
    private void addInsuranceItem(Plans plan) {
        Response.Listener<Object> sListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                finish();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error response also closes the screen, so a failed post is not retried or
                // reported here.
                finish();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("plan", plan.getId());
        Log.v("params:", params.toString());
        RequestUtils.createRequest(context, Urls.getMopHostUrl(),
                "/insuranceItems", false, params, true, sListener, errorListener);
    }

    /**
     * Builds a where clause from an empty expression, and the loaders below check its text before
     * deciding whether to apply it.
     */
    private WhereBuilder getBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder builder1 = new StringBuilder("");
        builder.expr(builder1.toString());
        return builder;
    }

    private void getDataFromDatabase(final WhereBuilder builder) {
        new AsyncTask<Void, Void, List<Insurances>>() {
            @Override
            protected List<Insurances> doInBackground(Void... params) {
                Selector selector = null;
                // The where clause is used only when the builder is non-null and its text is not a
                // single space; otherwise the selector covers the whole table.
                if (null != builder && !" ".equals(builder.toString())) {
                    selector = Selector.from(Insurances.class)
                            .where(builder).offset(0).orderBy("id", false);

                } else {
                    selector = Selector.from(Insurances.class)
                            .offset(0).orderBy("id", false);
                }
                List<Insurances> list = null;
                try {
                    // A DbException is caught and printed, which leaves list null, so
                    // onPostExecute treats it the same as an empty table.
                    list = DbHelper.getDbUtils((short) 1)
                            .findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Insurances> result) {
                // The list is replaced and the adapter refreshed only when at least one row came
                // back; on null or empty results, the previous contents stay as they were.
                if (null != result && result.size() > 0) {
                    insurancesList.clear();
                    insurancesList.addAll(result);
                    insureAdapter.notifyDataSetChanged();
                } else {
                    Log.v("获取保险：", "空");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Produces the same empty-expression builder as getBuilder.
     */
    private WhereBuilder getPlanBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder builder1 = new StringBuilder("");
        builder.expr(builder1.toString());
        return builder;
    }

    /**
     * Uses the same selection rules as getDataFromDatabase, but for the Plans table.
     */
    private void getPlanData(final WhereBuilder builder) {
        new AsyncTask<Void, Void, List<Plans>>() {
            @Override
            protected List<Plans> doInBackground(Void... params) {
                Selector selector = null;
                if (null != builder && !" ".equals(builder.toString())) {
                    selector = Selector.from(Plans.class)
                            .where(builder).offset(0).orderBy("id", false);

                } else {
                    selector = Selector.from(Plans.class)
                            .offset(0).orderBy("id", false);
                }
                List<Plans> list = null;
                try {
                    list = DbHelper.getDbUtils((short) 1)
                            .findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Plans> result) {
                // The plan list is refilled in place without calling notifyDataSetChanged, so
                // plans become visible only when the adapter next redraws.
                if (null != result && result.size() > 0) {
                    planList.clear();
                    planList.addAll(result);
                } else {
                    Log.v("获取保险：", "空");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
