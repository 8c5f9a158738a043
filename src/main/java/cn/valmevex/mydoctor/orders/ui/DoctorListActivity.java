/*
 * Lists doctor schedules fetched from the server for the filters passed in the starting Intent,
 * and opens a detail screen for a tapped row. initView builds the views and the list of selectable
 * dates. initData copies the extras into the shared params map and makes the first request.
 * getData turns params, the cursor, the page size and a time-of-day filter into a GET request, and
 * its reply fills scheduleList. The tabs re-query with a sort order or a new date, and pulling up
 * at the bottom appends the next page. Location updates keep latitude and longitude in params and
 * in the fields the adapter reads.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.CommonUtils;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Schedule;
import cn.valmevex.mydoctor.view.ProDialog;
import cn.valmevex.mydoctor.view.time.ArrayWheelAdapter;
import cn.valmevex.mydoctor.view.time.WheelView;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载医生列表
 */
public class DoctorListActivity extends BaseActivity {

    /**
     * Arrow shown at the right of the selected tab. Its bounds are set once in initView because
     * setCompoundDrawables draws a drawable only at the bounds it already has.
     */
    private Drawable drawable;
    /**
     * Id of the tab that is highlighted now. changeTitleColor compares against it and updates it.
     * It starts on the default tab, which initView colours to match.
     */
    private int tvId = R.id.default_tv; //用户的当前选择
    private TextView default_tv, grade_tv, length_tv, time_tv, title_top;
    private PullToRefreshListView pullToRefreshListView;
    private PullListViewAdapter listviewAdapter;
    /**
     * Backing list for the adapter and for item clicks. A first page or any tab change replaces
     * its contents, and a pull-up appends to it.
     */
    private List<Schedule> scheduleList = new ArrayList<Schedule>();
    private String sort = "";
    /**
     * Shared query filters read by getData. initData fills in the Intent values, getLocation and
     * the location listener add latitude and longitude, and onClick adds, removes or replaces sort
     * and orderTime.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Selectable dates for the date wheel, filled by notifyDay as unpadded year-month-day strings
     * from today to the end of next month.
     */
    private ArrayList<String> timelist = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();
    /**
     * Paging state passed with every request. cursor is empty for a first page and holds the id of
     * the last shown schedule for the next page; count is the page size.
     */
    private String cursor = "";
    private String count = "10";
    /**
     * Date being queried, in the form the Intent or timelist supplies. It is also the date passed
     * on to the detail screen.
     */
    private String orderTime = null;
    /**
     * Whether the next reply is appended (true) or replaces the list (false). A pull-up sets it,
     * and it stays set until a tab or a date choice clears it.
     */
    private boolean isMore = false;
    private String time = ""; //默认选择的是无限制   1.为上午 2.为下午 3.为18点之后
    private ProDialog proDialog;
    /**
     * Created with the activity on its thread; refreshComplete posts to it.
     */
    private Handler mHandler = new Handler();
    private LocationManager lm;
    private MyListener listener;
    /**
     * Last known user position. Both stay 0.0 until a fix arrives, and the adapter reads 0.0,0.0
     * as no position.
     */
    private double userLatitude;
    private double userLongitude;
    /**
     * Boxed hospital coordinates written by processData. After a load they hold the values of the
     * last schedule in the list.
     */
    private Double hosLatitude;
    private Double hosLongitude;
    private List<String> big_months;
    private List<String> little_months;

    @Override
    protected void initView() {
        //获取用户当前所在经纬度
        getLocation();
        setContentView(R.layout.activity_doctor_list);
        default_tv = (TextView) findViewById(R.id.default_tv);
        grade_tv = (TextView) findViewById(R.id.grade_tv);
        length_tv = (TextView) findViewById(R.id.length_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        // The title TextView sits inside the included header layout, so it is looked up through
        // that view.
        title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
        title_top.setText("医生列表");
        title_top.getPaint().setFakeBoldText(true);
        default_tv.setTextColor(getResources().getColor(R.color.bluedark));
        drawable = getResources().getDrawable(R.drawable.arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        default_tv.setCompoundDrawables(null, null, drawable, null);

        // The dialog, the adapter and the request callbacks below all use this context.
        context = this;
        default_tv.setOnClickListener(this);
        grade_tv.setOnClickListener(this);
        length_tv.setOnClickListener(this);
        time_tv.setOnClickListener(this);

        // The loading dialog is shown before each request and dismissed by both the success and
        // the error callbacks.
        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrListview);
        listviewAdapter = new PullListViewAdapter();
        pullToRefreshListView.setAdapter(listviewAdapter);

        // 只允许上拉加载更多
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Left empty because the mode above only allows pulling from the end.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the pull is ended through refreshComplete, so the list does
                // not stay in its refreshing state.
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    proDialog.show();
                    isMore = true;
                    if (scheduleList.size() > 0) {
                        // Paging is cursor based. The next page starts after the id of the last
                        // schedule already shown, and isMore=true makes the response append rather
                        // than replace. With an empty list the first page is requested again.
                        cursor = String.valueOf(scheduleList.get(scheduleList.size() - 1).getId());
                        getData(params, true);
                    } else {
                        getData(params, true);
                    }
                } else {
                    refreshComplete();
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }
            }
        });

        // Months with 31 and 30 days, compared as strings such as "3" by notifyDay. Any other
        // month number is handled as February.
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        big_months = Arrays.asList(months_big);
        little_months = Arrays.asList(months_little);

        /*
         *  获取系统的当前日期(calendar),
		 *	获取系统日期的年 year 月 month 日 day
		 *	通过下面for循环,将本月从今天起的日期和下个月的日期放置到timelist中
		 */
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so month + 1 in the call below is the 1-based month that
        // notifyDay expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // i=1 lists the current month from today, and i=2 lists the next month from day 1. On
        // March 20 this adds 3-20…3-31, then 4-1…4-30. In December the next month is January of
        // the next year.
        for (int i = 1; i < 3; i++) {
            if (i > 1) {
                notifyDay(month + i > 12 ? year + 1 : year, (month + i - 1) % 12 + 1, 1);
            } else {
                notifyDay(year, month + i, day);
            }

        }

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String department = intent.getStringExtra("department");
        // The Intent has to carry orderTime, since trim is called on it directly.
        orderTime = intent.getStringExtra("orderTime").trim();
        try {
            // The parse accepts unpadded input such as a date ending in -3-5, and reformatting
            // gives a zero-padded yyyy/MM/dd. substring(5) then leaves MM/dd, for example 03/05.
            // On a parse failure the label keeps its layout text.
            Date time = new SimpleDateFormat("yyyy-MM-dd").parse(orderTime);
            String date = new SimpleDateFormat("yyyy/MM/dd").format(time);
            time_tv.setText(date.substring(5));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String hospital = intent.getStringExtra("hospital");
        String payment = intent.getStringExtra("payment");
        // discount defaults to 0 when the extra is missing and is stored as its decimal string,
        // since params holds only strings.
        int discount = intent.getIntExtra("discount", 0);
        String insuranceCompany = intent.getStringExtra("insuranceCompany");
        String insurancePlan = intent.getStringExtra("insurancePlan");
        String insuranceItem = intent.getStringExtra("insuranceItem");

        // These values go into the shared params map, so later requests from the tabs, the date
        // wheel and paging reuse them. getData leaves hospital and payment out of the URL when
        // they are null or empty.
        params.put("insuranceItem", insuranceItem);
        params.put("department", department);
        params.put("orderTime", orderTime);
        params.put("hospital", hospital);
        params.put("payment", payment);
        params.put("discount", discount + "");
        params.put("insuranceCompany", insuranceCompany);
        params.put("insurancePlan", insurancePlan);
        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
        // isMore is false and cursor is empty at this point, so the reply replaces the list with
        // the first page.
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            proDialog.show();
            getData(params, true);
        } else {
            ToastUtils.show(context, R.string.net_work_err);
        }

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position counts the pull-to-refresh list's header row ahead of the data, so the
                // index into scheduleList is position - 1.
                Schedule schedule = scheduleList.get(position - 1);
                Intent intent = new Intent(context, DoctorDetailActivity2.class);

                Doctor doctor = schedule.getDoctor();
                Hospital hospital = schedule.getHospital();
                Department department = schedule.getDepartment();
                ArrayList<Integer> time = schedule.getTime();
                String scheduleId = schedule.getId();
                // The date being queried is passed on, so a date picked from the wheel reaches the
                // detail screen too.
                String date = orderTime;
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("time", time);
                bundle.putString("scheduleId", scheduleId);
                bundle.putString("date", date); //获取的是字符串的日期
                // Doctor, hospital and department go into the Bundle as Parcelables for
                // DoctorDetailActivity2 to read back.
                bundle.putParcelable("doctor", doctor);
                bundle.putParcelable("hospital", hospital);
                bundle.putParcelable("department", department);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }

    /**
     * Builds and sends one schedule query from params and the paging fields. The listeners below
     * handle the reply asynchronously: they fill or extend scheduleList and redraw the list.
     */
    public void getData(Map<String, String> params, boolean isRefresh) {

        final String department = params.get("department");
        // orderTime has to be present. Sort, latitude and longitude may be absent, and they are
        // then left out of the URL.
        final String orderTime = params.get("orderTime").trim();
        final String hospital = params.get("hospital");
        final String payment = params.get("payment");
        final String discount = params.get("discount");
        final String insurancePlan = params.get("insurancePlan");
        final String insuranceCompany = params.get("insuranceCompany");
        final String insuranceItem = params.get("insuranceItem");
        final String sort = params.get("sort");
        String latitude = params.get("latitude");
        String longitude = params.get("longitude");

        try {
            // The time-of-day filter applies only when orderTime is today: before 12:00 it is 1,
            // before 18:00 it is 2, and after 18:00 it is 3. At 14:30 today time becomes "2". For
            // any other day it is empty and no time parameter is sent.
            Date date = new Date();
            String now_time = new SimpleDateFormat("yyyy-MM-dd").format(date);
            // orderTime is brought to the same padded form before the string match, so unpadded
            // dates also get the time filter.
            if (now_time.equals(new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(orderTime)))) {
                // The noon and 18:00 bounds are built on the queried date, which is today on this
                // branch.
                String morning_time = orderTime + " 12:00:00";
                String after_time = orderTime + " 18:00:00";
                // At exactly 12:00:00 or 18:00:00 no branch below matches, and time keeps its
                // earlier value.
                Date morning_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(morning_time);
                Date after_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(after_time);
                //当前时间为上午,筛选字段传1

                if (date.getTime() < morning_date.getTime()) {
                    time = "1";
                    //当前时间为下午,筛选字段传2
                } else if (date.getTime() < after_date.getTime() && date.getTime() > morning_date.getTime()) {
                    time = "2";
                    //当前时间为18点之后,筛选字段传3
                } else if (date.getTime() > after_date.getTime()) {
                    time = "3";
                }

            } else {
                time = "";//不为当天
            }
        } catch (ParseException e1) {
            // If orderTime does not parse, time keeps the value from the previous call.
            e1.printStackTrace();
        }


        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The dialog and the pull-to-refresh state are both reset before parsing, so they
                // end even when the reply has no data.
                proDialog.dismiss();
                pullToRefreshListView.onRefreshComplete();
                try {
                    Gson gson = new Gson();
                    // The reply is a JSON object whose data field holds an array of schedules.
                    // "[]" means no matches; the list then keeps what it showed before and only a
                    // toast appears.
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    if (!"[]".equals(data)) {
                        // The anonymous TypeToken subclass keeps the List<Schedule> element type,
                        // so Gson builds Schedule objects rather than maps.
                        List<Schedule> schelist = gson.fromJson(data, new TypeToken<List<Schedule>>() {
                        }.getType());
                        if (isMore) {
                            scheduleList.addAll(schelist);

                            // processData runs over the whole list, not just the new page. So
                            // after the loop hosLatitude/hosLongitude hold the last schedule's
                            // hospital coordinates.
                            for (int i = 0; i < scheduleList.size(); i++) {
                                Schedule schedule = scheduleList.get(i);
                                processData(schedule);
                            }

                        } else {
                            // A non-paged reply replaces the list, so a tab change or a date
                            // choice never mixes its rows with an earlier ordering.
                            scheduleList.clear();
                            scheduleList.addAll(schelist);
                            for (int i = 0; i < scheduleList.size(); i++) {
                                Schedule schedule = scheduleList.get(i);
                                processData(schedule);

                            }
                        }
                        // getView then redraws the rows from scheduleList.
                        listviewAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(context, "没有查询到数据");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                }
            }
        };

        // On a request error the list is left as it was.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
                pullToRefreshListView.onRefreshComplete();
                ToastUtils.show(context, "sorry，服务器出小差了~~");
            }
        };

        // Path and query are assembled by hand. Department and date are always appended; the other
        // parts are appended only when they have a value.
        String oldMethod = "/schedules";
        StringBuilder stringBuilder = new StringBuilder(oldMethod);
        stringBuilder.append("?professional=" + department);
        stringBuilder.append("&date=" + orderTime);

        if (!TextUtils.isEmpty(hospital)) {
            stringBuilder.append("&hospital=" + hospital);
        }
        // Cash adds payment with its discount. Insurance adds either the single insuranceItem or
        // payment with company and plan. Any other payment value adds nothing.
        if (!TextUtils.isEmpty(payment)) {
            if ("cash".equals(payment)) {
                stringBuilder.append("&payment=" + payment + "&discount=" + discount);
            } else if ("insurance".equals(payment)) {
                if (!TextUtils.isEmpty(insuranceItem)) {
                    stringBuilder.append("&insuranceItem=" + insuranceItem);
                } else {
                    stringBuilder.append("&payment=" + payment + "&insuranceCompany=" + insuranceCompany + "&insurancePlan=" + insurancePlan);
                }
            }
        }
        // Only praise and distance are sent as sort; any other value sends no sort.
        if (!TextUtils.isEmpty(sort)) {
            if ("praise".equals(sort)) {
                stringBuilder.append("&sort=praise");
            } else if ("distance".equals(sort)) {
                stringBuilder.append("&sort=distance");
            }
        }

        // Location is sent only when both coordinates are present, so half of a pair is never
        // sent.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            stringBuilder.append("&latitude=" + latitude + "&longitude=" + longitude);
        }
        if (!TextUtils.isEmpty(time)) {
            stringBuilder.append("&time=" + time);
        }

        String method = stringBuilder.toString();
        Log.v("访问：", method);

        // cursor and count go to the request helper alongside the path, not in the query built
        // above.
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), method, true, cursor, count, listener, errorListener);
    }

    /**
     * 记录医院的经纬度
     */
    public void processData(Schedule schedule) {
        // Each call overwrites hosLatitude and hosLongitude. Double.valueOf throws on a null or
        // non-numeric string.
        String latitude = schedule.getHospital().getLatitude();
        String longitude = schedule.getHospital().getLongitude();
        hosLatitude = Double.valueOf(latitude);
        hosLongitude = Double.valueOf(longitude);

    }

    @Override
    public void onClick(View view) {
        // Each sort tab resets paging (isMore false, empty cursor, page size 10), so its reply
        // replaces the list, starting from the first page.
        switch (view.getId()) {
            case R.id.default_tv:
                changeTitleColor(R.id.default_tv);
                isMore = false;
                cursor = "";
                count = "10";
                // The default tab drops sort from params, so no sort value is sent.
                params.remove("sort");
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    proDialog.show();
                    getData(params, true);
                } else {
                    ToastUtils.show(context, "请联网后再试");
                }

                break;
            case R.id.grade_tv:
                changeTitleColor(R.id.grade_tv);
                isMore = false;
                cursor = "";
                count = "10";
                sort = "praise";
                // Sort is stored in params, so later pages keep it until the default tab or a date
                // choice removes it.
                params.put("sort", sort);
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    proDialog.show();
                    getData(params, true);
                } else {
                    ToastUtils.show(context, "请联网后再试");
                }
                break;
            case R.id.length_tv:
                changeTitleColor(R.id.length_tv);
                isMore = false;
                cursor = "";
                count = "10";
                sort = "distance";
                params.put("sort", sort);
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    proDialog.show();
                    getData(params, true);
                } else {
                    ToastUtils.show(context, "请联网后再试");
                }
                break;
            case R.id.time_tv:
                changeTitleColor(R.id.time_tv);
                // The date tab opens a dialog holding a wheel of the dates in timelist. The query
                // changes only when the confirm button is pressed.
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("选择时间");
                final WheelView catalogWheel = new WheelView(context);
                dialog.setButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // getCurrentItem is an index into timelist, which also backs the wheel
                        // adapter, so the two stay in the same order.
                        orderTime = timelist.get(catalogWheel.getCurrentItem());
                        try {
                            Date stim = new SimpleDateFormat("yyyy-MM-dd").parse(orderTime);
                            String date = new SimpleDateFormat("yyyy/MM/dd").format(stim);
                            time_tv.setText(date.substring(5));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        isMore = false;
                        cursor = "";
                        count = "10";
                        // Choosing a date drops any sort and stores the new date in params before
                        // re-querying from the first page.
                        params.remove("sort");
                        params.put("orderTime", orderTime);
                        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                            proDialog.show();
                            getData(params, true);
                        } else {
                            ToastUtils.show(context, "请联网后再试");
                        }
                    }
                });
                dialog.setButton2("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Five rows are visible, and the wheel stops at the first and last date instead of
                // wrapping.
                catalogWheel.setVisibleItems(5);
                catalogWheel.setCyclic(false);
                catalogWheel.setAdapter(new ArrayWheelAdapter<String>(timelist.toArray(new String[timelist.size()])));
                dialog.setView(catalogWheel);
                dialog.show();
                break;

            default:
                break;
        }
    }

    //若存在选择项,还原选择状态,同时改变现在选择的颜色与背景色
    public void changeTitleColor(int id) {
        // Does nothing when the tapped tab is already selected. Otherwise the old tab turns grey
        // without the arrow, and the new one turns blue with it.
        if (tvId != id) {
            TextView tv = (TextView) findViewById(tvId);
            tv.setTextColor(getResources().getColor(R.color.graydark));
            tv.setCompoundDrawables(null, null, null, null);
            tvId = id;
            tv = (TextView) findViewById(tvId);
            tv.setTextColor(getResources().getColor(R.color.bluedark));
            tv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    protected void onResume() {
        // getLocation registers again the listener that onStop removed, and refreshes params from
        // the last known fix. The redraw lets rows update their distance label for a position that
        // arrived in the meantime.
        getLocation();
        listviewAdapter.notifyDataSetChanged();
        super.onResume();
    }


    /**
     * 方法:getLocation()
     * 功能描述:获得用户经纬度
     */
    private void getLocation() {
        // Any existing listener is unregistered first, so repeated calls from onResume never leave
        // two listeners attached.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (listener != null) {
            lm.removeUpdates(listener);
        }
        listener = new MyListener();
        Criteria criteria = new Criteria();
        //较高精度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(true);//是否产生费用
        criteria.setAltitudeRequired(false);//是否提供海拔信息
        criteria.setBearingRequired(false);//是否需要提供导航信息
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);//对电量的要求
        // With enabledOnly set to true, only a provider that is switched on is returned; null
        // means no provider qualifies.
        String provider = lm.getBestProvider(criteria, true);//会根据各种条件，返回最符合条件的provider所属的字符串
        //minTime, minDistance 分别用于控制定位触发条件,   listener 监听位置的变化(经纬度变化)

        // 没有可用的定位方式时不注册监听
        if (provider != null) {
            // Updates arrive at most every 5000 ms and only after a move of 10 m.
            lm.requestLocationUpdates(provider, 5000, 10, listener);
        }

        // The last known fix is read at once, from GPS first and then from the network provider,
        // so params can hold a position before any update arrives. If neither provider is on, the
        // user is asked to turn on GPS, and params keeps any earlier position.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                userLatitude = location.getLatitude();
                userLongitude = location.getLongitude();
                params.put("latitude", Double.toString(userLatitude));
                params.put("longitude", Double.toString(userLongitude));


            } else {
                Location loca = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (loca != null) {
                    userLatitude = loca.getLatitude();
                    userLongitude = loca.getLongitude();
                    params.put("latitude", Double.toString(userLatitude));
                    params.put("longitude", Double.toString(userLongitude));

                }
            }
        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location loca = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loca != null) {
                userLatitude = loca.getLatitude();
                userLongitude = loca.getLongitude();
                params.put("latitude", Double.toString(userLatitude));
                params.put("longitude", Double.toString(userLongitude));

            }
        } else {
            ToastUtils.show(context, "请打开GPS，方便确定您的位置");
        }

    }


    /**
     * 事件监听
     */
    private class MyListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Each fix updates both the fields the adapter reads and params, so the next request
            // and the next redraw use it. The list is not redrawn here.
            userLatitude = location.getLatitude();
            userLongitude = location.getLongitude();
            params.put("latitude", Double.toString(userLatitude));
            params.put("longitude", Double.toString(userLongitude));
        }

        //产生了状态的改变 ;有三种,参数表示的是任意一种的int值
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        //可用的
        @Override
        public void onProviderEnabled(String s) {

        }

        //不可用的
        @Override
        public void onProviderDisabled(String s) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters updates so no further fixes are delivered after the activity is destroyed.
        lm.removeUpdates(listener);
        listener = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // getLocation in onResume registers the listener again.
        lm.removeUpdates(listener);
    }

    /**
     * Holds a row's child views in the row's tag, so reused rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView doctorName;
        TextView hospitalName;
        LinearLayout starNum;
        TextView comment_num_tv;
        TextView distance_tv;

    }

    private class PullListViewAdapter extends BaseAdapter {

        /**
         * The cache given to every ImageLoader created in getView; it is also checked directly
         * before a download starts.
         */
        private SaveImage bitmapCache = new SaveImage();
        private String pathname;
        private String path;
        /**
         * Placeholder and error image for the row being drawn, chosen in getView from the doctor's
         * gender.
         */
        private int bitmap = R.drawable.head_women;

        @Override
        public int getCount() {
            return scheduleList.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Reused rows bring their ViewHolder in the tag; new rows inflate the layout and store
            // a holder there.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_doctor_list, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar_iv);
                holder.doctorName = (TextView) convertView.findViewById(R.id.user_name_tv);
                holder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name_tv);
                holder.starNum = (LinearLayout) convertView.findViewById(R.id.star_layout);
                holder.comment_num_tv = (TextView) convertView.findViewById(R.id.comment_num_tv);
                holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
                convertView.setTag(holder);
            }

            // A reused row may still have an avatar download running for an earlier doctor.
            // Cancelling it keeps that image off this row, and the tag stays clear until a new
            // request is stored.
            Object pending = holder.avatar.getTag();
            if (pending instanceof ImageLoader.ImageContainer) {
                ((ImageLoader.ImageContainer) pending).cancelRequest();
            }
            holder.avatar.setTag(null);
            // Reset for each row because the field is shared across rows. A gender of "true"
            // selects the male head; anything else, null included, keeps the female one.
            bitmap = R.drawable.head_women;
            if (scheduleList.get(position).getDoctor().getGender() != null) {
                if (scheduleList.get(position).getDoctor().getGender().equals("true")) {
                    bitmap = R.drawable.head_men;
                } else if (scheduleList.get(position).getDoctor().getGender().equals("false")) {
                    bitmap = R.drawable.head_women;
                }
            }

            if (scheduleList.get(position).getDoctor().getAvatar() != null && !TextUtils.isEmpty(scheduleList.get(position).getDoctor().getAvatar())) {
                pathname = scheduleList.get(position).getDoctor().getAvatar();
                try {
                    // The cache name keeps only the URL-encoded base name of the avatar path under
                    // "doctor/" with a .jpg suffix. For example "img/abc.png" becomes
                    // "doctor/abc.jpg", whatever the original extension was. A path with no
                    // extension keeps its whole last segment.
                    int start = pathname.lastIndexOf("/") + 1;
                    int end = pathname.lastIndexOf(".") >= start ? pathname.lastIndexOf(".") : pathname.length();
                    pathname = "doctor/" +
                            URLEncoder.encode(pathname.substring(start, end), "UTF-8") +
                            ".jpg";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The local file is looked up under the avatar's own path below FileUtils.path,
                // while the download uses the shortened cache name built above.
                path = FileUtils.path + scheduleList.get(position).getDoctor().getAvatar();
                File fi = new File(path);
                if (fi.exists()) {
                    holder.avatar.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
                } else {
                    // bitmapCache is checked first, and only then is the image downloaded from the
                    // CDN host kept in preferences.
                    String url = "http://www." + PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "cdn.clinic-app.example") + "/" + pathname;
                    if (bitmapCache.getBitmap(url) != null) {
                        holder.avatar.setImageBitmap(bitmapCache.getBitmap(url));
                    } else {
                        // The directory of the local path is given to bitmapCache before the
                        // loader is created with it.
                        bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                        ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context), bitmapCache);
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatar, bitmap, bitmap);
                        // The returned container is kept in the tag so the next reuse of this row
                        // can cancel it.
                        holder.avatar.setTag(imageLoader.get(url, listener));
                    }
                }
            } else {
                // Without an avatar the gender placeholder is shown directly.
                holder.avatar.setImageResource(bitmap);
            }

            holder.doctorName.setText(scheduleList.get(position).getDoctor().getName());
            holder.hospitalName.setText(scheduleList.get(position).getHospital().getName());
            // 获取星等级
            int starNum = (int) Float.parseFloat(scheduleList.get(position).getDoctor().getStar());
            initStar(holder.starNum, starNum);
            holder.comment_num_tv.setText(scheduleList.get(position).getDoctor().getStarCount());

            //判断该医生,是否存在医院位置的经纬度.以及个人的设备是否能获取到经纬度,如果两个其中有一个不存在,就显示相应的提示
            if (0.0 == Double.parseDouble(scheduleList.get(position).getHospital().getLatitude())
                    && 0.0 == Double.parseDouble(scheduleList.get(position).getHospital().getLongitude())) {
                holder.distance_tv.setText("没有医院的位置信息");
            } else if (0.0 == userLatitude && 0.0 == userLongitude) {
                holder.distance_tv.setText("获取不到您的位置信息");
            } else {
                //获取距离 存在则截取前三位显示,末位为0时只保留首位

                if (!TextUtils.isEmpty(scheduleList.get(position).getHospital().getDistance())) {
                    // Shows the first three characters of the server's distance string. For
                    // example "2.34" shows as "2.3", and "3.01" becomes "3.0" and then "3" because
                    // a trailing '0' after the dot keeps only the first character. "12.5" shows as
                    // "12", and a shorter string as it is.
                    String distanceStr = scheduleList.get(position).getHospital().getDistance();
                    distanceStr = distanceStr.substring(0, Math.min(3, distanceStr.length()));
                    if (distanceStr.endsWith(".")) {
                        distanceStr = distanceStr.substring(0, distanceStr.length() - 1);
                    } else if (distanceStr.indexOf('.') > 0 && '0' == distanceStr.charAt(distanceStr.length() - 1)) {
                        distanceStr = distanceStr.substring(0, 1);
                    }
                    holder.distance_tv.setText(" " + distanceStr + "km");
                } else {
                    // A missing distance string is shown the same way as a missing hospital
                    // location.
                    holder.distance_tv.setText("没有医院的位置信息");

                }

            }


            return convertView;
        }

        /**
         * Rebuilds the row's rating as 9 dp dots: starNum filled dots, then 5 - starNum empty
         * ones. With 3 it draws three room_select dots and two room_unselect dots. A starNum above
         * 5 draws that many filled dots and no empty ones.
         */
        private void initStar(LinearLayout starLayout, int starNum) {
            starLayout.removeAllViews();
            // Cleared on each call, so viewList only ever holds the dots of the last row drawn.
            viewList.clear();
            for (int i = 0; i < starNum; i++) {
                View view = new View(context);
                view.setBackgroundResource(R.drawable.room_select);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 9), CommonUtils.dip2px(context, 9));
                view.setLayoutParams(layoutParams);
                // Margins set after setLayoutParams still take effect, because the view holds this
                // same LayoutParams object.
                layoutParams.setMargins(5, 0, 5, 0);
                starLayout.addView(view);
                viewList.add(view);
            }

            for (int i = 0; i < 5 - starNum; i++) {
                View view = new View(context);
                view.setBackgroundResource(R.drawable.room_unselect);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 9), CommonUtils.dip2px(context, 9));
                view.setLayoutParams(layoutParams);
                layoutParams.setMargins(5, 0, 5, 0);
                starLayout.addView(view);
                viewList.add(view);
            }

        }

    }


    private void refreshComplete() {
        // Posting defers onRefreshComplete until the current refresh callback has returned on the
        // activity's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 为timelist数组添加数据
     */
    protected void notifyDay(int year, int month, int day) {


        // Appends the dates from day through the month's last day: 31 for the big months, 30 for
        // the little ones, and otherwise 29 in a leap year (divisible by 4 but not by 100, or
        // divisible by 400) or 28. A leap-year February from day 27 adds 27, 28 and 29. Entries
        // are not zero-padded, so month 3, day 5 ends in -3-5.
        if (big_months.contains(month + "")) {//大月
            for (int i = day; i < 32; i++) {
                timelist.add(year + "-" + month + "-" + i);//2015-3-31
            }
        } else if (little_months.contains(month + "")) {//小月
            for (int i = day; i < 31; i++) {
                timelist.add(year + "-" + month + "-" + i);
            }
        } else if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) { //闰年
            for (int i = day; i < 30; i++) {
                timelist.add(year + "-" + month + "-" + i);
            }
        } else {
            for (int i = day; i < 29; i++) {
                timelist.add(year + "-" + month + "-" + i);
            }
        }


    }
}
