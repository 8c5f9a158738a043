/*
 * Shows the user's favorite doctors and hospitals as two tabbed lists, only one visible at a time.
 * onCreate builds both lists and their adapters first, and then initData fetches the doctor
 * favorites. So the doctor tab is filled at start, while the hospital list stays empty until its
 * tab is tapped. Each tab tap in onClick fetches that tab's favorites again and swaps which list
 * is visible. Responses clear and refill the list object the adapter holds, and tapping a row
 * opens the matching doctor or hospital detail screen.
 */
package cn.valmevex.mydoctor.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.index.adapter.RecommendAdapter;
import cn.valmevex.mydoctor.index.adapter.MyCollectionHosptAdapter;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private TextView docTextView;
    private TextView hospTextView;
    private RecommendAdapter docAdapter;
    private MyCollectionHosptAdapter hosptAdapter;
    private PullToRefreshListView doctCollectionListView;
    private PullToRefreshListView hosptCollectionListView;
    /**
     * Both lists are handed to their adapters in intView, so they must be refilled in place, never
     * replaced by new objects.
     */
    private ArrayList<Doctor> doctlist = new ArrayList<Doctor>();
    private ArrayList<Hospital> hosplist = new ArrayList<Hospital>();
    /**
     * Neither cursor nor count is reassigned in this class, so every favorites request asks for
     * the same starting page with count 10.
     */
    private String cursor = "";
    private String count = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_colletion);
        mContext = this;
        intView();
        initData();
    }

    private void intView() {
        TextView titleview = (TextView) findViewById(R.id.tvTop);
        titleview.setText("我的收藏");
        titleview.getPaint().setFakeBoldText(true);

        ImageView backimge = (ImageView) findViewById(R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCollectionActivity.this.finish();
            }
        });
        docTextView = (TextView) findViewById(R.id.id_doct_tv);
        hospTextView = (TextView) findViewById(R.id.id_hosp_tv);
        doctCollectionListView = (PullToRefreshListView) findViewById(R.id.id_doctcollection_listview);
        doctCollectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        docAdapter = new RecommendAdapter(mContext, doctlist);
        doctCollectionListView.setAdapter(docAdapter);


        hosptCollectionListView = (PullToRefreshListView) findViewById(R.id.id_hosptcollection_listview);
        hosptCollectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        hosptAdapter = new MyCollectionHosptAdapter(mContext, hosplist);
        hosptCollectionListView.setAdapter(hosptAdapter);
        // The doctor list starts visible and the hospital list hidden, matching the first fetch
        // made by initData.
        doctCollectionListView.setVisibility(View.VISIBLE);
        hosptCollectionListView.setVisibility(View.GONE);
        docTextView.setOnClickListener(this);
        hospTextView.setOnClickListener(this);

        doctCollectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击进入医生详情界面
                Doctor doctor = doctlist.get(position - 1);
                // The row index is one below position because the pull-to-refresh list puts a
                // header row before the data.
                Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("isreview", "true");
                bundle.putString("id", doctor.getId());
                bundle.putParcelable("professional", doctor.getProfessional());
                // The detail screen nearly always gets a date: the doctor's next date reformatted
                // as yyyy-MM-dd, or today when there is none.
                if (doctor.getNextDate() != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // parse reads only the leading date, so any trailing text such as a time
                        // is dropped and the output is the zero-padded date alone; if parsing
                        // fails, no date key is put at all.
                        Date date = format.parse(doctor.getNextDate());
                        String dateText = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        bundle.putString("date", dateText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Today's date in the device's default time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateText = format.format(new Date());
                    bundle.putString("date", dateText);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        hosptCollectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same one-row header offset as in the doctor list.
                Hospital hospital = hosplist.get(position - 1);
                Intent intenthop = new Intent(mContext, HospitalDetailActivity.class);
                Bundle bundles = new Bundle();
                bundles.putString("id", hospital.getId());
                bundles.putString("isreview", "true");
                intenthop.putExtras(bundles);
                startActivity(intenthop);
            }
        });
    }

    /**
     * Fetches the doctor favorites; it is called once from onCreate and again on each tap of the
     * doctor tab.
     */
    private void initData() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    if (!"[]".equals(data)) {
                        Gson gson = new Gson();
                        ArrayList<Doctor> temlist = gson.fromJson(data, new TypeToken<ArrayList<Doctor>>() {
                        }.getType());
                        // Clearing first makes each fetch replace the list instead of adding
                        // duplicates of rows already shown.
                        doctlist.clear();
                        doctlist.addAll(temlist);
                        docAdapter.notifyDataSetChanged();
                    } else {
                        // On an empty result the earlier contents stay on screen and only the
                        // toast is shown.
                        ToastUtils.show(mContext, "没有收藏纪录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // Failures are ignored: the list keeps whatever it showed before.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/favorites?type=doctor",
                true, cursor, count, listener, errorListener);
    }

    /**
     * Hospital counterpart of initData, run only when the hospital tab is tapped; it reads the
     * same response shape into Hospital objects.
     */
    private void getHospt() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    if (!"[]".equals(data)) {
                        Gson gson = new Gson();
                        ArrayList<Hospital> temlist = gson.fromJson(data, new TypeToken<ArrayList<Hospital>>() {
                        }.getType());
                        // As with the doctors, clear-then-add keeps the adapter's list object
                        // while replacing its content.
                        hosplist.clear();
                        hosplist.addAll(temlist);
                        hosptAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(mContext, "没有收藏纪录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        // Uses the same cursor and count as the doctor request.
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/favorites?type=hospital",
                true, cursor, count, listener, errorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The request starts before the views switch; its response arrives later and updates the
        // list that has just become visible.
        switch (v.getId()) {
            case R.id.id_doct_tv:
                initData();
                // The active tab's label gets top_backgroud and the other gets index_text_color.
                docTextView.setTextColor(getResources().getColor(R.color.top_backgroud));
                hospTextView.setTextColor(getResources().getColor(R.color.index_text_color));
                hosptCollectionListView.setVisibility(View.GONE);
                doctCollectionListView.setVisibility(View.VISIBLE);
                break;
            case R.id.id_hosp_tv:
                getHospt();
                hospTextView.setTextColor(getResources().getColor(R.color.top_backgroud));
                docTextView.setTextColor(getResources().getColor(R.color.index_text_color));
                doctCollectionListView.setVisibility(View.GONE);
                hosptCollectionListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
