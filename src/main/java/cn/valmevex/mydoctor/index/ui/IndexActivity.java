/*
 * Runs the home screen that lists bookable schedules. Four filter tabs (sort order,
 * department/hospital, payment method, date) each open a popup. Each popup's callback sets the
 * filter fields and calls getRecommendData, which turns those fields into a /schedules query and
 * either replaces or extends the list. A sliding side menu shows the logged-in user and opens
 * other screens, and most entries go to login when no user is set. At start, with a network
 * available, it requests user info, static settings and reference data; syncAppConfig writes the
 * reference data to the local database, and background department, relation and hospital queries
 * read it back. Views must be looked up before the data and popups that use them are built, and
 * several selections are kept in public static fields.
 */
package cn.valmevex.mydoctor.index.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.search.SearchActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.SharePreHelper;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.cases.ui.MyCaseActivity;
import cn.valmevex.mydoctor.index.adapter.IndexAdapter;
import cn.valmevex.mydoctor.index.adapter.PayWayAdapter;
import cn.valmevex.mydoctor.index.entity.CashType;
import cn.valmevex.mydoctor.index.entity.City;
import cn.valmevex.mydoctor.index.entity.PayWay;
import cn.valmevex.mydoctor.model.SortMethod;
import cn.valmevex.mydoctor.insurances.entity.MyInsuranceItem;
import cn.valmevex.mydoctor.activity.MyInsuranceActivity;
import cn.valmevex.mydoctor.main.entity.User;
import cn.valmevex.mydoctor.main.ui.NewsActivity2;
import cn.valmevex.mydoctor.activity.user.UserInfoActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.adapter.OrderAdapter;
import cn.valmevex.mydoctor.orders.adapter.PayAdapter;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;
import cn.valmevex.mydoctor.orders.entity.Relations;
import cn.valmevex.mydoctor.orders.entity.Schedule;
import cn.valmevex.mydoctor.orders.ui.MyOrderActivity;
import cn.valmevex.mydoctor.question.ui.QuesActivity;
import cn.valmevex.mydoctor.view.CityDialog;
import cn.valmevex.mydoctor.view.widget.MessageDialog;
import cn.valmevex.mydoctor.view.PayWayPopWindow;
import cn.valmevex.mydoctor.view.PopMenu;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;
import cn.valmevex.mydoctor.view.slidingmenu.SlidingMenu;
import cn.valmevex.mydoctor.view.widget.PopupWindows;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every registered view, for the filter tabs and the side-menu entries alike,
 * by switching on the view id.
 */
public class IndexActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "IndexFragment";
    private Context mContext;

    private SlidingMenu mSlidingMenu;

    private TextView btAddress;
    private LinearLayout searchBtn;
    private Button searchbutton;
    private PullToRefreshListView listView;
    private View lineview;
    private Button slidbut;
    private IndexAdapter indexAdapter;
    private SharePreHelper spHelper;
    private LinearLayout slidMenuButton;

    /**
     * These are the four filter tabs. Each one shows its current choice as text, plus an arrow
     * drawn as its right compound drawable.
     */
    private TextView sortMethod, depatHosp, payMethod, time_tv;
    /**
     * Both arrows get their bounds in intView, because setCompoundDrawables draws a drawable only
     * within bounds already set on it.
     */
    private Drawable drawableup, drawabledown;
    public boolean timeFlag = true;

    /**
     * Holds two fixed cities added in initData. CityDialog lists them, and the chosen city's id is
     * saved to preferences.
     */
    private ArrayList<City> citylist = new ArrayList<City>();
    private PopMenu pm;
    private MessageDialog mMessageDialog;
    private LoadingDialog proDialog;
    private PopupWindow mPopWin;

    private LinearLayout layout;
    private ListView rootList;
    private FrameLayout flChild;
    private ListView childList;
    private OrderAdapter departOrderAdapter, hospitalOrderAdapter;
    private PayAdapter payAdapter;
    private PayWayAdapter payWayAdapter;
    private PopupWindows timePopWindow;
    private PayWayPopWindow payWayPopWindow;

    /**
     * Backs indexAdapter. getRecommendData clears and refills it for a fresh query, and appends to
     * it when isMore is set.
     */
    private ArrayList<Schedule> mList = new ArrayList<Schedule>();
    private ArrayList<SortMethod> sortMethodList = new ArrayList<SortMethod>();
    private ArrayList<Department> departmentList = new ArrayList<Department>();
    private ArrayList<Hospital> hospitalList = new ArrayList<Hospital>();
    private ArrayList<Relations> relationsList = new ArrayList<Relations>();
    private ArrayList<PayWay> paywaylist = new ArrayList<PayWay>();
    private ArrayList<CashType> cashlist = new ArrayList<CashType>();
    private ArrayList<Insurances> insuranceslist = new ArrayList<Insurances>();
    private ArrayList<Plans> planslist = new ArrayList<Plans>();
    private String departName = "";

    /**
     * Holds the chosen date as yyyy-MM-d; an empty value means no date filter. It is static, so it
     * outlives this instance and is reset only by the default sort choice.
     */
    public static String orderTime = "";
    /**
     * Set to "self" when cash payment is chosen, and cleared to "" by the plan and own-insurance
     * choices.
     */
    public static String selectedPaySelf = "";

    /**
     * Together with companyId, planId and payType, holds the current payment filter. An empty
     * string, or -1 for discount, means that part is left out of the query.
     */
    private String insuranceItemId = "";
    private String departmentId = "";
    private String hospitalId = "";
    private String time = "";
    private String companyId = "";
    private String planId = "";
    private String payType = "";
    /**
     * Stays at -1 except for cash payment, which sets 0 and makes getRecommendData add the payment
     * and discount pair.
     */
    private int discount = -1;
    /**
     * When this is 0, the plan filter also sends delay=0 and persent=1; any other value sends only
     * company and plan.
     */
    private int isdelay = -1;

    /**
     * The local database queries take PAGE_SIZE rows starting at page * PAGE_SIZE. With page at 0
     * that is the first 100 rows.
     */
    private int page = 0, PAGE_SIZE = 100;
    /**
     * Empty for a fresh query. On pull-up it holds the last loaded schedule's id, and both this
     * and count are passed to the GET request.
     */
    private String cursor = "";
    private String count = "10";

    private Insurances company;
    private Plans plan;
    /**
     * Kept in step by the sliding menu's open and close listeners, so onBackPressed can close the
     * menu instead of counting toward exit.
     */
    private boolean slidMenu = false;

    private DbUtils dbUtils;

    /**
     * True between onResume and onPause.
     */
    public static boolean isForeground = false;
    /**
     * This is the only action the MessageReceiver filter accepts. The three KEY constants below
     * name the intent extras it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "cn.valmevex.mydoctor.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;

    private ImageView userAvatar_iv;
    private TextView user_name_tv, exittextview;
    private RelativeLayout userlayout, call_server, indexlayout, schedule_layout, case_layout, insurance_layout, settings_layout, news_layout, collect_layout;
    private User user;
    /**
     * Starts as the default head image path. initSlidMenuData overwrites it with FileUtils.path
     * plus the user's avatar value.
     */
    private String path = FileUtils.path + "user/user_head.png";

    /**
     * A value of 0.0 means no fix yet. getRecommendData sends coordinates only when both are
     * non-zero.
     */
    private double userLatitude = 0.0, userLongitude = 0.0;
    private String sort = "";

    /**
     * True after a pull-up, so results are appended and an empty page shows "没有了". False for any
     * filter change, so results replace the list.
     */
    private boolean isMore = false;
    private String phoneNumber = "";

    private LocationManager lm;
    private MyListener listener;
    /**
     * These static fields record the last department, hospital, plan, own-insurance item and sort
     * choice. The popup and filter callbacks write them.
     */
    public static Department noSelectDepart;
    public static Department selectedDepartment;
    public static Hospital selectedHospital;
    public static Plans selectedPlan;
    public static MyInsuranceItem selectedMyInsurance;
    public static SortMethod selectedSortMethod;
    /**
     * The root-list row last tapped. When a hospital is then picked, it is used to set
     * selectedDepartment.
     */
    private int departposition;

    /**
     * The CDN-relative avatar path, built in initSlidMenuData as "user/" plus the URL-encoded file
     * name plus ".jpg".
     */
    private String pathname = "";
    /**
     * Checked by URL before loading the avatar, and passed to ImageLoader as its cache, with its
     * imagepath set just before each load.
     */
    private SaveImage bitmapCache = new SaveImage();
    private int defaultHeadRes = R.drawable.default_head;
    private Handler mHandler = new Handler();
    /**
     * The time of the last back press that showed the exit hint. A second press within 2000 ms of
     * it exits.
     */
    private long exitime = 0;

    /**
     * The order matters. intView finds the views that initData uses. initSlidingMenu sets the menu
     * layout whose views initSlidingMenuView looks up. initSlidMenuData fills those views, so it
     * comes last among them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_index_fragment);
        mContext = this;
        spHelper = SharePreHelper.getSpHelper(getApplicationContext());
        intView();

        initData();
        initSlidingMenu();
        initSlidingMenuView();
        initSlidMenuData();
        registerMessageReceiver();
    }

    /**
     * Builds adapters and dialogs, starts the first network requests, and builds the sort,
     * department/hospital, payment and date popups with the callbacks that rerun the schedule
     * query. Callbacks arrive later on the main thread, so fields assigned further down in this
     * method are already set when they run.
     */
    private void initData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月d日");
        String date = sdf.format(new Date());
        if (date.substring(5).substring(0, 1).equals("0")) {
        }
        // The date tab shows a placeholder until a date is picked in the time popup.
        time_tv.setText("选择日期");

        indexAdapter = new IndexAdapter(mContext, mList);
        listView.setAdapter(indexAdapter);

        // Shown before each schedule request and dismissed only in getRecommendData's success and
        // error callbacks. The other requests here do not dismiss it.
        proDialog = new LoadingDialog(mContext, getString(R.string.request_loading));

        // Uses the same DbHelper key 1 as the background queries. getRecommendData and
        // syncAppConfig save through this handle.
        dbUtils = DbHelper.getDbUtils((short) 1);
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
            proDialog.show();
            // Asks for user info only when a token was saved by an earlier getUserInfo. Logout
            // clears it to "".
            if (!TextUtils.isEmpty(PrefUtils.getStringPreference(mContext, "user_token", "token", ""))) {
                getUserInfo();
            }
            getAskType();

            syncAppConfig();
            getRecommendData();
        } else {
            ToastUtils.show(mContext, getString(R.string.net_work_err));
        }

        // intView sets the mode to PULL_FROM_END, so only the pull-up callback does work;
        // pull-down is left empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            // Loads the next page. The cursor is the id of the last schedule shown: with 57 as the
            // last id, cursor becomes "57".
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    isMore = true;
                    // With an empty list there is no id to page from, so only the refresh
                    // indicator is reset.
                    if (mList.size() > 0) {
                        proDialog.show();
                        cursor = mList.get(mList.size() - 1).getId() + "";
                        getRecommendData();
                    } else {
                        // refreshComplete posts the reset through mHandler, so it runs after this
                        // refresh callback returns.
                        refreshComplete();
                    }
                } else {
                    refreshComplete();
                    ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                }
            }
        });
        btAddress.setOnClickListener(this);
        slidMenuButton.setOnClickListener(this);

        // The city list is fixed with ids "1" and "2". refreshCity saves the id and reruns both
        // syncAppConfig and the schedule query.
        City bj = new City();
        bj.setId("1");
        bj.setCityname("北京");
        citylist.add(bj);
        City sh = new City();
        sh.setId("2");
        sh.setCityname("上海");
        citylist.add(sh);

        // getSortMethod must fill sortMethodList before PopMenu gets it, and before the callback
        // indexes positions 0, 1 and 2.
        getSortMethod();
        pm = new PopMenu(mContext, sortMethodList, new PopMenu.SortMethodClickLinse() {
            // The empty value is the default sort. It clears every filter, including static
            // orderTime, so the next query carries at most coordinates. "praise" and "distance"
            // change only the sort.
            @Override
            public void sortMethodListerner(SortMethod sor) {
                if ("".equals(sor.getValue())) {//默认排序
                    sort = "";
                    departmentId = "";
                    hospitalId = "";
                    orderTime = "";
                    companyId = "";
                    planId = "";
                    insuranceItemId = "";
                    payType = "";
                    discount = -1;
                    isdelay = -1;

                    // The indexes follow getSortMethod's order: 0 is default, 1 is distance and 2
                    // is praise.
                    sortMethod.setText(sortMethodList.get(0).getName());
                    selectedSortMethod = sortMethodList.get(0);

                    setDefaultSortColor();
                    setDefaultDepartColor();
                    setDefaultPayColor();
                    setDefaultTimeColor();
                } else if ("praise".equals(sor.getValue())) {//口碑好
                    sort = "praise";
                    sortMethod.setText(sortMethodList.get(2).getName());
                    selectedSortMethod = sortMethodList.get(2);
                } else if ("distance".equals(sor.getValue())) {//离我最近
                    // Distance sorting needs an enabled provider. getLocation fills coordinates
                    // from the last known fix, so the query just below uses whatever coordinates
                    // are set at that moment.
                    if (isOPen(mContext)) {
                        getLocation();
                        sort = "distance";
                        sortMethod.setText(sortMethodList.get(1).getName());
                        selectedSortMethod = sortMethodList.get(1);
                    } else {
                        ToastUtils.show(mContext, "请打开GPS");
                    }
                }
                // This runs for every choice, even after the GPS toast, when the sort is left
                // unchanged. cursor and isMore are reset so the result replaces the list.
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    isMore = false;
                    cursor = "";
                    getRecommendData();
                } else {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                }
                setDefaultSortColor();
                pm.dismiss();
            }

            @Override
            public void dismis(boolean fla) {
                if (fla) setDefaultSortColor();
            }

            @Override
            public void setDefault() {
                setDefaultSortColor();
            }
        });

        //医院科室
        getDataFromDatabase(getBuilder());
        departOrderAdapter = new OrderAdapter(mContext, departmentList, "dep");
        hospitalOrderAdapter = new OrderAdapter(mContext, hospitalList, "hos");
        // The department/hospital popup is built once, at full screen width and height, and shown
        // again each time its tab is tapped.
        showPopupWindow("depart", getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

        //支付方式
        payWayPopWindow = new PayWayPopWindow(mContext, insuranceslist, planslist, new PayWayPopWindow.PayWayClickLinse() {
            // The plan choice sends payType "card" with the company and plan ids, and clears both
            // the discount and the own-insurance item.
            @Override
            public void setPayListerner(Insurances insurancese, Plans planse) {
                payWayPopWindow.dismiss();
                payType = "card";
                discount = -1;
                insuranceItemId = "";
                companyId = insurancese.getId();
                planId = planse.getId();

                selectedPlan = planse;
                selectedMyInsurance = null;
                selectedPaySelf = "";

                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    isMore = false;
                    cursor = "";
                    getRecommendData();
                } else {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                }

                payMethod.setText(planse.getName());
                setDefaultPayColor();
            }

            @Override
            public void dismis(boolean flag) {
                if (flag) setDefaultPayColor();
            }

            // When flag is false the popup is only dismissed and the filters stay as they were.
            // When it is true, cash payment with discount 0 is chosen.
            @Override
            public void setMyPay(boolean flag) {
                payWayPopWindow.dismiss();
                if (flag) {
                    payType = "cash";
                    discount = 0;
                    companyId = "";
                    planId = "";
                    insuranceItemId = "";

                    selectedPlan = null;
                    selectedMyInsurance = null;
                    selectedPaySelf = "self";

                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        proDialog.show();
                        isMore = false;
                        cursor = "";
                        getRecommendData();
                    } else {
                        ToastUtils.show(mContext, getString(R.string.net_work_err));
                    }

                    payMethod.setText("自付");
                    setDefaultPayColor();
                }
            }

            // The own-insurance choice sends only the item id with payType "card", and clears
            // company, plan and discount.
            @Override
            public void setMyInsrue(MyInsuranceItem item) {
                payWayPopWindow.dismiss();
                payType = "card";
                discount = -1;
                companyId = "";
                planId = "";
                insuranceItemId = item.getId();

                selectedMyInsurance = item;
                selectedPlan = null;
                selectedPaySelf = "";

                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    isMore = false;
                    cursor = "";
                    getRecommendData();
                } else {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                }

                payMethod.setText(item.getName());
                setDefaultPayColor();
            }

            @Override
            public void setDefalult() {
                setDefaultPayColor();
            }
        });

        //时间
        timePopWindow = new PopupWindows(mContext, lineview, null, new PopupWindows.TimeCallBackListener() {
            // Stores the picked date and shows it on the tab as month and day. A null value falls
            // back to today's date.
            @Override
            public void setTime(String datime) {
                orderTime = datime;

                try {
                    if (orderTime == null) {
                        orderTime = new SimpleDateFormat("yyyy-MM-d").format(new Date());
                    }
                    // The yyyy年MM月d日 text starts its month at index 5, after four digits and 年.
                    // For a day in May the text ends in 05月3日, index 5 is '0', and substring(6)
                    // shows 5月3日.
                    Date orderDate = new SimpleDateFormat("yyyy-MM-d").parse(orderTime);
                    String time = new SimpleDateFormat("yyyy年MM月d日").format(orderDate);
                    if (time.substring(5).substring(0, 1).equals("0")) { // 去除月份如“05月”中第一位的"0"
                        time_tv.setText(time.substring(6));
                    } else {
                        time_tv.setText(time.substring(5));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // As with the other filters, a new date resets paging and replaces the list.
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    isMore = false;
                    cursor = "";
                    getRecommendData();
                } else {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                }
                setDefaultTimeColor();
            }

            @Override
            public void dismisview(boolean flag) {
                if (flag) setDefaultTimeColor();
            }

            @Override
            public void setDefalut() {
                setDefaultTimeColor();
            }
        });
    }

    /**
     * Each filter tab closes the other three popups and resets their colours before toggling its
     * own, so at most one filter popup is open at a time. Side-menu entries that need a user open
     * the login screen when getUser_2 returns null.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_sliding:
                dismissAllPop();
                mSlidingMenu.showMenu();
                break;
            case R.id.id_slid_btn:
                dismissAllPop();
                mSlidingMenu.showMenu();
                break;
            // Picking a city saves its id and reruns both the reference-data sync and the schedule
            // query.
            case R.id.id_index_choose_address:
                dismissAllPop();
                CityDialog cityDialog = new CityDialog(mContext, citylist, new CityDialog.CityListerner() {
                    @Override
                    public void refreshCity(City city) {
                        btAddress.setText(city.getCityname());
                        PrefUtils.setUserCityPreference(mContext, "user_location", "userlocation", city.getId());
                        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                            proDialog.show();
                            isMore = false;
                            cursor = "";
                            syncAppConfig();
                            getRecommendData();
                        } else {
                            ToastUtils.show(mContext, getString(R.string.net_work_err));
                        }

                    }
                });
                cityDialog.show();
                break;
            case R.id.id_search:
                dismissAllPop();
                intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.id_search_btn:
                dismissAllPop();
                intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.id_index_sort_method:
                // Tapping the tab while its popup is showing closes it and restores the default
                // colour; otherwise the popup drops down below lineview.
                mPopWin.dismiss();
                setDefaultDepartColor();
                payWayPopWindow.dismiss();
                setDefaultPayColor();
                timePopWindow.dismiss();
                setDefaultTimeColor();
                setSelectedSortColor();
                if (!pm.isShow()) {
                    pm.showAsDropDown(lineview);
                } else {
                    pm.dismiss();
                    setDefaultSortColor();
                }
                break;
            case R.id.id_index_depar_hosp:
                pm.dismiss();
                setDefaultSortColor();
                payWayPopWindow.dismiss();
                setDefaultPayColor();
                timePopWindow.dismiss();
                setDefaultTimeColor();
                setSelectedDepartColor();
                // After showing, the focus and outside-touch settings are applied, and update()
                // pushes them to the window that is now showing.
                if (!mPopWin.isShowing()) {
                    mPopWin.showAsDropDown(lineview, 0, 0);
                    mPopWin.setFocusable(true);
                    mPopWin.setOutsideTouchable(true);
                    mPopWin.update();
                } else {
                    mPopWin.dismiss();
                    setDefaultDepartColor();
                }
                break;
            case R.id.id_index_pay_method:
                pm.dismiss();
                setDefaultSortColor();
                mPopWin.dismiss();
                setDefaultDepartColor();
                timePopWindow.dismiss();
                setDefaultTimeColor();
                setSelectedPayColor();
                if (!payWayPopWindow.isShow()) {
                    payWayPopWindow.showAsDropDown(lineview);
                } else {
                    payWayPopWindow.dismiss();
                    setDefaultPayColor();
                }
                break;
            case R.id.id_index_time:
                pm.dismiss();
                setDefaultSortColor();
                mPopWin.dismiss();
                setDefaultDepartColor();
                payWayPopWindow.dismiss();
                setDefaultPayColor();
                setSelectedTimeColor();
                if (!timePopWindow.isShowing()) {
                    timePopWindow.showAsDropDown(lineview, 0, 0);
                    timePopWindow.update();
                } else {
                    timePopWindow.dismiss();
                    setDefaultTimeColor();
                }
                break;
            case R.id.id_user_layout://用户
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    intent = new Intent(mContext, UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.id_call_layout://客服
                intent = new Intent(mContext, QuesActivity.class);
                startActivity(intent);
                break;
            case R.id.index_layout://首页
                mSlidingMenu.showContent();
                break;
            case R.id.schedule_layout://排班处
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    intent = new Intent(mContext, MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.case_layout://病例
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    intent = new Intent(mContext, MyCaseActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.insurance_layout://保险
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    intent = new Intent(mContext, MyInsuranceActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.message_layout://消息
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    intent = new Intent(mContext, NewsActivity2.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.selected_layout://收藏
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    intent = new Intent(mContext, MyCollectionActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Logout clears the application user, the stored account fields and the saved token.
            // onResume then skips getUserInfo, and initSlidMenuData shows the logged-out state.
            case R.id.exit_btn://登出
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    ValmevexApplication.getApplication().setUser(null);
                    spHelper.clearState();
                    spHelper.clearLoginAccount();//登入账号
                    spHelper.clearNickName();//用户昵称
                    spHelper.clearPassword();//登入密码
                    spHelper.clearUserId();//用户id
                    spHelper.clearThirsImageUrl();//qq,微信图片
                    PrefUtils.saveStringPreferences(mContext, "user_token", "token", "");
                    initSlidMenuData();
                    ToastUtils.show(mContext, "退出登录");
                }
                break;
            case R.id.user_avatar_iv:
                if (ValmevexApplication.getApplication().getUser_2() != null) {
                    intent = new Intent(mContext, UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    //拼接条件
    private WhereBuilder getBuilder() {
        // Wraps an empty expression. getDataFromDatabase is given it to load departments with no
        // filter.
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder str = new StringBuilder("");
        builder.expr(str.toString());
        return builder;
    }

    //获取科室
    private void getDataFromDatabase(final WhereBuilder builder) {
        // The query runs in doInBackground and the result is applied in onPostExecute on the main
        // thread. The department list is replaced only when rows come back, so an empty result or
        // a DbException leaves the previous list in place.
        int offset = page * PAGE_SIZE;
        new AsyncTask<Void, Void, List<Department>>() {
            @Override
            protected List<Department> doInBackground(Void... voids) {
                Selector selector;
                if (builder != null && !" ".equals(builder.toString())) {
                    selector = Selector.from(Department.class).where(builder).limit(PAGE_SIZE).offset(offset);
                } else {
                    selector = Selector.from(Department.class).limit(PAGE_SIZE).offset(offset);
                }
                List<Department> list = null;
                try {
                    list = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Department> list) {
                if (list != null && list.size() > 0) {
                    departmentList.clear();
                    departmentList.addAll(list);
                    departOrderAdapter.notifyDataSetChanged();
                } else Log.v("获取科室：", "空");
                super.onPostExecute(list);
            }
        }.execute();
    }

    //拼接医院语句
    private WhereBuilder getHospitalBuilder(ArrayList<Relations> list) {
        // Turns the relations' slave values into an id IN list. For slaves 3 and 7 the text is
        // "'3','7',", the last comma is cut, and the result is id in ('3','7'). There must be at
        // least one relation, and the only caller checks that the list is non-empty.
        StringBuilder str = new StringBuilder("");
        for(Relations r : list){
            str.append(quoteSqlValue(r.getSlave())+",");
        }
        WhereBuilder builder = WhereBuilder.b();
        builder.expr("id in ("+str.substring(0,str.lastIndexOf(","))+")");
        return builder;
    }

    //获取医院
    private void getHospitalFromDatabase(final WhereBuilder builder) {
        // Loads the hospitals linked to the chosen department, then adds a "全部医院" entry with id
        // "". Picking that entry leaves hospitalId empty, so the query filters by department only.
        int offset = page * PAGE_SIZE;
        new AsyncTask<Void, Void, List<Hospital>>() {
            @Override
            protected List<Hospital> doInBackground(Void... voids) {
                Selector selector;
                if (builder != null && !" ".equals(builder.toString())) {
                    selector = Selector.from(Hospital.class).where(builder).limit(PAGE_SIZE).offset(offset).orderBy("id", false);
                } else {
                    selector = Selector.from(Hospital.class).limit(PAGE_SIZE).offset(offset).orderBy("id", false);
                }
                List<Hospital> list = null;
                try {
                    list = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Hospital> list) {
                if (list != null && list.size() > 0) {
                    hospitalList.clear();
                    Hospital hosp = new Hospital();
                    hosp.setId("");
                    hosp.setName("全部医院");
                    hosp.setTinyName("全部医院");

                    list.add(hosp);
                    hospitalList.addAll(list);
                    // Ids are compared as strings, ascending. The empty id of "全部医院" sorts first,
                    // and ids "12" and "3" come out in that order.
                    Collections.sort(hospitalList, new Comparator<Hospital>() {
                        @Override
                        public int compare(Hospital o1, Hospital o2) {
                            return o1.getId().compareTo(o2.getId());
                        }
                    });
                    hospitalOrderAdapter.notifyDataSetChanged();
                } else {
                    // With no matching hospitals the child list is emptied, so hospitals from an
                    // earlier department are not shown.
                    hospitalList.clear();
                    hospitalOrderAdapter.notifyDataSetChanged();
                    Log.v("医院：", "空");
                }
                super.onPostExecute(list);
            }
        }.execute();
    }

    //拼接关系
    private WhereBuilder getRelationBuilder(String id){
        // Matches relations whose master is the department id. For id 5 the expression is " master
        // = '5'".
        WhereBuilder builder = WhereBuilder.b();
        builder.expr(" master = "+quoteSqlValue(id));
        return builder;
    }

    //转义SQL字符串常量
    private static String quoteSqlValue(Object value) {
        // Wraps the value in single quotes and doubles any quote inside: O'Neil becomes 'O''Neil'.
        // A null value is turned into the text null by String.valueOf before quoting.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
    //获取关系
    private void getRelationFromDatabase(final WhereBuilder builder) {
        // The first step of a chain: relations for a department, then getHospitalFromDatabase for
        // their slave ids. When no relations match, both the relation list and the hospital list
        // are cleared.
        int offset = page * PAGE_SIZE;
        new AsyncTask<Void, Void, List<Relations>>() {
            @Override
            protected List<Relations> doInBackground(Void... voids) {
                Selector selector;
                if (builder != null && !" ".equals(builder.toString())) {
                    selector = Selector.from(Relations.class).where(builder).limit(PAGE_SIZE).offset(offset);
                } else {
                    selector = Selector.from(Relations.class).limit(PAGE_SIZE).offset(offset);
                }
                List<Relations> list = null;
                try {
                    list = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Relations> list) {
                if (list != null && list.size() > 0) {
                    relationsList.clear();
                    relationsList.addAll(list);
                    getHospitalFromDatabase(getHospitalBuilder(relationsList));
                } else {
                    relationsList.clear();
                    hospitalList.clear();
                    hospitalOrderAdapter.notifyDataSetChanged();
                    Log.v("关系：", "空");
                }
                super.onPostExecute(list);
            }
        }.execute();
    }

    /**
     * Builds a two-level picker: departments in rootList and, once one is tapped, their hospitals
     * in childList. Only the "depart" type is passed in, and the other branches check for it.
     */
    private void showPopupWindow(final String type, int w, int h) {
        layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
        mPopWin = new PopupWindow(layout, w, h, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDefaultDepartColor();
            }
        });
        rootList = (ListView) layout.findViewById(R.id.rootcategory);
        flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
        childList = (ListView) layout.findViewById(R.id.childcategory);
        // A touch on the popup's own layout, outside the two lists, closes it and resets the tab's
        // colour and arrow.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (mPopWin != null && mPopWin.isShowing()) {
                    if ("depart".equals(type)) {
                        depatHosp.setTextColor(getResources().getColor(R.color.black));
                        depatHosp.setCompoundDrawables(null, null, drawabledown, null);
                    }
                    mPopWin.dismiss();
                    flag = true;
                }
                return flag;
            }
        });

        if ("depart".equals(type)) {
            rootList.setAdapter(departOrderAdapter);
            departOrderAdapter.notifyDataSetChanged();
        }
        //外层字段选择
        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hospital column becomes visible on the first department tap. departmentId is
                // set right away, but no query runs until a hospital is picked.
                flChild.setVisibility(View.VISIBLE);
                departposition = position;
                if ("depart".equals(type)) {
                    departOrderAdapter.setSelectedPosition(position);
                    departOrderAdapter.notifyDataSetChanged();
                    departmentId = departmentList.get(position).getId();
                    noSelectDepart = departmentList.get(position);
                    // The tab label prefers the short name and falls back to the full name.
                    if (departmentList.get(position).getShortName() != null){
                        departName = departmentList.get(position).getShortName();
                    }else{
                        departName = departmentList.get(position).getName();
                    }

                    //获取关系
                    getRelationFromDatabase(getRelationBuilder(departmentId));
                    childList.setAdapter(hospitalOrderAdapter);
                    hospitalOrderAdapter.notifyDataSetChanged();
                }
            }
        });
        //内层字典选择
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("depart".equals(type)) {
                    hospitalOrderAdapter.notifyDataSetChanged();
                    hospitalId = hospitalList.get(position).getId();
                    selectedHospital = hospitalList.get(position);
                    // selectedDepartment is set only here, from departposition, at the moment a
                    // hospital is picked.
                    selectedDepartment = departmentList.get(departposition);

                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        proDialog.show();
                        isMore = false;
                        cursor = "";
                        getRecommendData();
                        // The popup closes only when the request is sent; without a network it
                        // stays open after the toast.
                        mPopWin.dismiss();
                    } else {
                        ToastUtils.show(mContext, getString(R.string.net_work_err));
                    }

                    String sdepart, shosp;
                    // Each part of the label is cut to its first three characters. For "全部医院",
                    // four characters long, the hospital part becomes "全部医".
                    if (departName.length() > 3) {
                        sdepart = departName.substring(0, 3);
                    } else {
                        sdepart = departName;
                    }

                    String hospname;
                    if (hospitalList.get(position).getTinyName() != null) {
                        hospname = hospitalList.get(position).getTinyName();
                    } else {
                        hospname = hospitalList.get(position).getName();
                    }

                    if (hospname.length() > 3) {
                        shosp = hospname.substring(0, 3);
                    } else {
                        shosp = hospname;
                    }

                    depatHosp.setText(sdepart + "/" + shosp);

                    setDefaultDepartColor();
                }
            }
        });
    }

    //获取预约的数据
    private void getRecommendData() {
        // Sends the /schedules query built from the filter fields and fills the list from its
        // "data" array. Both callbacks dismiss the loading dialog and end the pull-to-refresh.
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                proDialog.dismiss();
                listView.onRefreshComplete();
                try {
                    JSONObject json = new JSONObject((String) response);
                    String data = json.getString("data");
                    // The text "[]" means no rows. When loading more, the list is kept and "没有了"
                    // is shown; otherwise the list is emptied and "未找到" is shown.
                    if (!"[]".equals(data)) {
                        Gson gson = new Gson();
                        List<Schedule> schelist = gson.fromJson(data, new TypeToken<List<Schedule>>() {
                        }.getType());
                        if (isMore) {
                            mList.addAll(schelist);
                        } else {
                            mList.clear();
                            mList.addAll(schelist);
                        }
                        indexAdapter.notifyDataSetChanged();

                        // Each received page is also written to the local database through
                        // saveOrUpdateAll.
                        dbUtils.saveOrUpdateAll(schelist);
                    } else {
                        if (isMore) {
                            ToastUtils.show(mContext, "没有了");
                        } else {
                            mList.clear();
                            indexAdapter.notifyDataSetChanged();
                            ToastUtils.show(mContext, "未找到");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
                listView.onRefreshComplete();
                ToastUtils.show(mContext, "获取数据失败");
            }
        };

        // Each filter is added with "?" while the path is still exactly "/schedules", and with "&"
        // afterwards. With sort praise, department 4 and hospital 9 the path is
        // /schedules?sort=praise&professional=4&hospital=9.
        StringBuilder pathBuilder = new StringBuilder("");
        pathBuilder.append("/schedules");

        if (0.0 != userLatitude && 0.0 != userLongitude) {
            pathBuilder.append("?" + "latitude=" + userLatitude + "&longitude=" + userLongitude);
        }
        if (!TextUtils.isEmpty(sort)) {
            if (pathBuilder.toString().equals("/schedules")) {
                pathBuilder.append("?" + "sort=" + sort);
            } else {
                pathBuilder.append("&" + "sort=" + sort);
            }
        }

        if (!TextUtils.isEmpty(departmentId)) {
            if (pathBuilder.toString().equals("/schedules")) {
                if (TextUtils.isEmpty(hospitalId)) {
                    pathBuilder.append("?" + "professional=" + departmentId);
                } else {
                    pathBuilder.append("?" + "professional=" + departmentId + "&hospital=" + hospitalId);
                }
            } else {
                if (TextUtils.isEmpty(hospitalId)) {
                    pathBuilder.append("&" + "professional=" + departmentId);
                } else {
                    pathBuilder.append("&" + "professional=" + departmentId + "&hospital=" + hospitalId);
                }
            }
        }

        // Cash payment adds payment=cash&discount=0.
        if (discount != -1) {
            if (pathBuilder.toString().equals("/schedules")) {
                pathBuilder.append("?" + "payment=" + payType + "&discount=" + discount);
            } else {
                pathBuilder.append("&" + "payment=" + payType + "&discount=" + discount);
            }
        }

        // An own-insurance item adds insuranceItem=<id>&payment=card.
        if (!TextUtils.isEmpty(insuranceItemId)) {
            if (pathBuilder.toString().equals("/schedules")) {
                pathBuilder.append("?" + "insuranceItem=" + insuranceItemId + "&payment=" + payType);
            } else {
                pathBuilder.append("&" + "insuranceItem=" + insuranceItemId + "&payment=" + payType);
            }
        }

        // Both the plan and the company must be set. The plan choice sets them together.
        if (!TextUtils.isEmpty(planId)
                && !TextUtils.isEmpty(companyId)) {
            if (pathBuilder.toString().equals("/schedules")) {
                if (isdelay == 0) {
                    pathBuilder.append("?" + "payment=" + payType + "&insuranceCompany=" + companyId + "&insurancePlan=" + planId + "&delay=" + isdelay + "&persent=1");
                } else {
                    pathBuilder.append("?" + "payment=" + payType + "&insuranceCompany=" + companyId + "&insurancePlan=" + planId);
                }
            } else {
                if (isdelay == 0) {
                    pathBuilder.append("&" + "payment=" + payType + "&insuranceCompany=" + companyId + "&insurancePlan=" + planId + "&delay=" + isdelay + "&persent=1");
                } else {
                    pathBuilder.append("&" + "payment=" + payType + "&insuranceCompany=" + companyId + "&insurancePlan=" + planId);
                }
            }
        }

        //如果是这天
        try {
            // Today's date is formatted as yyyy-MM-d and compared as text with orderTime. Only
            // when they match is a time slot derived; any other date clears time. Slot 1 is before
            // 12:00, slot 2 is between 12:00 and 18:00, and slot 3 is after 18:00. So at 10:30 the
            // query gets time=1, at 15:00 time=2, and at 19:00 time=3.
            Date date = new Date();
            String now_time = new SimpleDateFormat("yyyy-MM-d").format(date);
            if (now_time.equals(orderTime)){
                String morning_time = orderTime + " 12:00:00";
                String after_time = orderTime + " 18:00:00";

                Date morning_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(morning_time);
                Date after_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(after_time);

                if (date.getTime() < morning_date.getTime()){
                    time = "1";
                }else if (date.getTime() < after_date.getTime() && date.getTime() > morning_date.getTime()){
                    time = "2";
                }else if (date.getTime() > after_date.getTime()){
                    time = "3";
                }
            }else{
                time = "";
            }
        }catch (ParseException e){
            e.printStackTrace();
        }

        // orderTime goes out exactly as stored, in yyyy-MM-d form.
        if (!TextUtils.isEmpty(orderTime)) {
            if (pathBuilder.toString().equals("/schedules")) {
                pathBuilder.append("?date=" + orderTime);
            } else {
                pathBuilder.append("&date=" + orderTime);
            }
        }

        // Always joined with "&". The slot is only set when orderTime equals today, and then the
        // date part above has already added "?".
        if (!TextUtils.isEmpty(time)){
            pathBuilder.append("&time=" + time);
        }

        String requestPath = pathBuilder.toString();
        Log.v("IndexFragmentMETH:", requestPath);
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), requestPath, true, cursor, count, listener, errorListener);
    }

    /**
     * Returns true when either the GPS or the network provider is enabled.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Removes any earlier listener first, so picking distance again does not leave an extra
     * listener running. It then asks the best enabled provider for updates every 5000 ms or 10 m.
     */
    private void getLocation() {
        if (lm != null && listener != null) {
            lm.removeUpdates(listener);
        }
        //获取位置管理器
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        //创建位置监听器
        listener = new MyListener();
        //查找服务信息
        Criteria criteria = new Criteria();
        //设置定位精准度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度定位
        criteria.setCostAllowed(true); //允许产生资费
        criteria.setAltitudeRequired(false); //不要求海拔信息
        criteria.setBearingRequired(false); //不要求方位信息
        criteria.setCostAllowed(true); //允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗
        //获取最好的服务信息来获取经纬度
        String bestProvider = lm.getBestProvider(criteria, true);
        //设置定位
        if (bestProvider != null) {
            lm.requestLocationUpdates(bestProvider, 5000, 10, listener);
        }
        // Coordinates are seeded from the last known GPS fix, then from the network fix. With
        // neither fix available they keep their old values, 0.0 at first, and the query then sends
        // no location.
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Location lastGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(lastGps != null){
                userLatitude = lastGps.getLatitude();
                userLongitude = lastGps.getLongitude();
            }else{
                Location lastNetWork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(lastNetWork != null){
                    userLatitude = lastNetWork.getLatitude();
                    userLongitude = lastNetWork.getLongitude();
                }
            }
        }else if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            Location lastNetWork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(lastNetWork != null){
                userLatitude = lastNetWork.getLatitude();
                userLongitude = lastNetWork.getLongitude();
            }
        }else{
            ToastUtils.show(mContext, "请打开GPS，方便确定您的位置");
        }
    }

    /**
     * Updates the stored coordinates only. They take effect the next time getRecommendData builds
     * a query.
     */
    private class MyListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            userLatitude = location.getLatitude();
            userLongitude = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    //客服
    private void getAskType() {
        // Reads "/static" for the CDN host, which is saved for the avatar URL in initSlidMenuData,
        // and for the contact phone number. getString throws on a missing key, so a missing "qa"
        // or "qq" entry skips everything after it, including phoneNumber.
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject((String) response);
                    String data = json.getString("data");
                    JSONObject jsd = new JSONObject(data);
                    jsd.getString("qa");

                    String cdn = jsd.getString("cdn");
                    PrefUtils.setQiNiuCDN(mContext, "qiniu", "qiniu_key", cdn);
                    String qq = jsd.getString("qq");
                    JSONObject qqjs = new JSONObject(qq);
                    qqjs.getString("appKey");
                    qqjs.getString("appSecret");
                    String contact = jsd.getString("contact");
                    JSONObject conjs = new JSONObject(contact);
                    phoneNumber = conjs.getString("phoneNumber");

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
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/static", false, "", "", listener, errorListener);
    }

    /**
     * Replaces the local department, hospital, relation, insurance and plan tables with
     * "/schedules/static". A table is deleted only if it has rows, then saved again. A
     * JSONException or DbException partway through leaves the tables already written replaced and
     * the rest unchanged.
     */
    private void syncAppConfig() {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject((String) response);
                    String data = json.getString("data");
                    JSONObject dataJson = new JSONObject(data);

                    String department = dataJson.getString("professionals");
                    // This local list shadows the field of the same name. The field is refilled
                    // only by the getDataFromDatabase call at the end.
                    List<Department> departmentList = new Gson().fromJson(department, new TypeToken<List<Department>>() {
                    }.getType());
                    if (dbUtils.findAll(Department.class) != null && dbUtils.findAll(Department.class).size() != 0) {
                        dbUtils.deleteAll(Department.class);
                    }
                    dbUtils.saveOrUpdateAll(departmentList);

                    String hospital = dataJson.getString("hospitals");
                    List<Hospital> hospitalsList = new Gson().fromJson(hospital, new TypeToken<List<Hospital>>() {
                    }.getType());
                    if (dbUtils.findAll(Hospital.class) != null && dbUtils.findAll(Hospital.class).size() != 0) {
                        dbUtils.deleteAll(Hospital.class);
                    }
                    dbUtils.saveOrUpdateAll(hospitalsList);

                    String relations = dataJson.getString("relations");
                    // Also shadows the field; relationsList is only filled when a department is
                    // tapped.
                    List<Relations> relationsList = new Gson().fromJson(relations, new TypeToken<List<Relations>>() {
                    }.getType());
                    if (dbUtils.findAll(Relations.class) != null && dbUtils.findAll(Relations.class).size() != 0) {
                        dbUtils.deleteAll(Relations.class);
                    }
                    dbUtils.saveOrUpdateAll(relationsList);

                    String insurences = dataJson.getString("insuranceCompanies");
                    List<Insurances> insurancesList = new Gson().fromJson(insurences, new TypeToken<List<Insurances>>() {
                    }.getType());
                    if (dbUtils.findAll(Insurances.class) != null && dbUtils.findAll(Insurances.class).size() != 0) {
                        dbUtils.deleteAll(Insurances.class);
                    }
                    dbUtils.saveOrUpdateAll(insurancesList);

                    // insuranceslist and planslist are refilled in place, not replaced, and they
                    // are the list objects given to PayWayPopWindow at construction.
                    insuranceslist.clear();
                    insuranceslist.addAll(insurancesList);

                    JSONArray insurArray = new JSONArray(insurences);
                    if (dbUtils.findAll(Plans.class) != null && dbUtils.findAll(Plans.class).size() != 0) {
                        dbUtils.deleteAll(Plans.class);
                    }
                    planslist.clear();
                    // Each plan is tagged with its company's integer id as text: a company with id
                    // 3 gives its plans company "3".
                    for (int i = 0; i < insurArray.length(); i++) {
                        JSONObject js = (JSONObject) insurArray.get(i);
                        String id = js.getInt("id") + "";

                        String pl = js.getString("plans");
                        List<Plans> plList = new Gson().fromJson(pl, new TypeToken<List<Plans>>() {
                        }.getType());

                        for (int j = 0; j < plList.size(); j++) {
                            plList.get(j).setCompany(id);
                        }
                        dbUtils.saveOrUpdateAll(plList);
                        planslist.addAll(plList);
                    }
                    getDataFromDatabase(getBuilder());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        RequestUtils.createRequest_GET(this, Urls.getMopHostUrl(), "/schedules/static", false, "", "", listener, errorListener);
    }

    /**
     * Loads the current user from "/user", stores it on the application, sets the push alias to
     * the user id and saves the returned token. It then redraws the side menu.
     */
    private void getUserInfo() {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject((String) response);
                    String data = json.getString("data");
                    Gson gson = new Gson();
                    User user = gson.fromJson(data, User.class);
                    ValmevexApplication.getApplication().setUser(user);
                    JPushInterface.setAliasAndTags(getApplicationContext(), user.getId(), null,null);
                    PrefUtils.saveStringPreferences(mContext, "user_token", "token", user.getToken());

                    initSlidMenuData();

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
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/user", false, "", "", listener, errorListener);
    }

    /**
     * Fills the side-menu header from the application user. The avatar comes from the local file
     * if it exists, otherwise from the in-memory cache by URL, otherwise through ImageLoader with
     * the default head as both placeholder and error image.
     */
    private void initSlidMenuData() {
        if (ValmevexApplication.getApplication().getUser_2() != null) {
            user = ValmevexApplication.getApplication().getUser_2();
            // An avatar value of the text "null" is treated like no avatar.
            if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())
                    && !"null".equals(user.getAvatar())) {
                pathname = user.getAvatar();
                try {
                    // Keeps only the file name between the last "/" and the last ".", URL-encodes
                    // it and forces ".jpg". The avatar "a/my pic.png" becomes "user/my+pic.jpg".
                    pathname = "user/"+ URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1, pathname.lastIndexOf(".")), "UTF-8") + ".jpg";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                path = FileUtils.path + user.getAvatar();
                File avatarFile = new File(path);
                if (avatarFile.exists()) {
                    userAvatar_iv.setImageBitmap(BitmapFactory.decodeFile(avatarFile.getPath()));
                } else {
                    // The CDN host saved by getAskType is used, with "cdn.example" as the fallback
                    // when none is stored.
                    String url = "http://www." + PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key", "cdn.example") + "/" + pathname;

                    if (bitmapCache.getBitmap(url) != null) {
                        userAvatar_iv.setImageBitmap(bitmapCache.getBitmap(url));
                    } else {
                        // The cache directory is the local path up to and including its last "/":
                        // ".../user/face.png" gives ".../user/".
                        bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                        ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(mContext), bitmapCache);
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(userAvatar_iv, defaultHeadRes, defaultHeadRes);
                        imageLoader.get(url, listener);
                    }
                }
            }
            if (user.getNickName() != null && !"null".equals(user.getNickName())) {
                user_name_tv.setText(user.getNickName());
            } else {
                user_name_tv.setText("");
            }
            exittextview.setVisibility(View.VISIBLE);
        } else {
            user_name_tv.setText("您还没有登录");
            userAvatar_iv.setImageResource(R.drawable.default_head);
            exittextview.setVisibility(View.GONE);
        }
    }


    /**
     * When a token is stored, user info is requested on every resume. The menu is drawn at once
     * from the current user and drawn again when the response arrives.
     */
    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
        if (!TextUtils.isEmpty(PrefUtils.getStringPreference(mContext, "user_token", "token", ""))) {
            getUserInfo();
        }
        initSlidMenuData();
        MobclickAgent.onResume(this);
    }

    /**
     * Clears isForeground before the superclass pause and pauses the analytics session.
     */
    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * The receiver was registered in onCreate, so it is unregistered here before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
        // location updates are only requested once the distance sort was chosen
        if (lm != null) {
            lm.removeUpdates(listener);
        }
        listener = null;
    }

    /**
     * Registered for this activity's lifetime, for MESSAGE_RECEIVED_ACTION only, with filter
     * priority 1000.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Builds "message : <text>\n", and adds "extras : <text>\n" only when the extras are
     * non-empty, then passes the text to setCostomMsg.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }

    private void setCostomMsg(final String msg) {
    }

    /**
     * Looks up the top bar, the filter tabs and the list, and registers this activity as their
     * click handler. Both arrows get bounds equal to their minimum size.
     */
    private void intView() {
        slidMenuButton = (LinearLayout) findViewById(R.id.id_sliding);
        btAddress = (TextView) findViewById(R.id.id_index_choose_address);

        searchBtn = (LinearLayout) findViewById(R.id.id_search);
        searchbutton = (Button) findViewById(R.id.id_search_btn);
        lineview = findViewById(R.id.id_view);
        slidbut = (Button) findViewById(R.id.id_slid_btn);

        sortMethod = (TextView) findViewById(R.id.id_index_sort_method);
        depatHosp = (TextView) findViewById(R.id.id_index_depar_hosp);
        payMethod = (TextView) findViewById(R.id.id_index_pay_method);
        time_tv = (TextView) findViewById(R.id.id_index_time);

        searchbutton.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        slidbut.setOnClickListener(this);
        sortMethod.setOnClickListener(this);
        depatHosp.setOnClickListener(this);
        payMethod.setOnClickListener(this);
        time_tv.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.id_listview);
        // PULL_FROM_END makes the list respond only to pulling up from the bottom, which is the
        // paging gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        drawableup = getResources().getDrawable(R.drawable.up_tria);
        drawableup.setBounds(0, 0, drawableup.getMinimumWidth(), drawableup.getMinimumHeight());

        drawabledown = getResources().getDrawable(R.drawable.down_tria);
        drawabledown.setBounds(0, 0, drawabledown.getMinimumWidth(), drawabledown.getMinimumHeight());
    }

    /**
     * The open and close listeners keep slidMenu in step with the menu, and onBackPressed relies
     * on it.
     */
    private void initSlidingMenu() {
        mSlidingMenu = new SlidingMenu(mContext);
        mSlidingMenu.setMode(0);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setTouchModeAbove(0);
        mSlidingMenu.setMenu(R.layout.activity_left_sliding);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow_left);
        mSlidingMenu.attachToActivity(this, 1);
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                slidMenu = true;
            }
        });
        mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                slidMenu = false;
            }
        });
    }

    /**
     * Looks up the header and entry views from the menu layout that initSlidingMenu sets, and
     * sends their clicks to onClick.
     */
    private void initSlidingMenuView() {
        userAvatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        exittextview = (TextView) findViewById(R.id.exit_btn);

        indexlayout = (RelativeLayout) findViewById(R.id.index_layout);
        call_server = (RelativeLayout) findViewById(R.id.id_call_layout);
        userlayout = (RelativeLayout) findViewById(R.id.id_user_layout);
        schedule_layout = (RelativeLayout) findViewById(R.id.schedule_layout);
        case_layout = (RelativeLayout) findViewById(R.id.case_layout);
        insurance_layout = (RelativeLayout) findViewById(R.id.insurance_layout);
        settings_layout = (RelativeLayout) findViewById(R.id.settings_layout);
        news_layout = (RelativeLayout) findViewById(R.id.message_layout);
        collect_layout = (RelativeLayout) findViewById(R.id.selected_layout);

        exittextview.setOnClickListener(this);
        userlayout.setOnClickListener(this);
        call_server.setOnClickListener(this);
        indexlayout.setOnClickListener(this);
        userAvatar_iv.setOnClickListener(this);
        schedule_layout.setOnClickListener(this);
        case_layout.setOnClickListener(this);
        settings_layout.setOnClickListener(this);
        insurance_layout.setOnClickListener(this);
        news_layout.setOnClickListener(this);
        collect_layout.setOnClickListener(this);
    }

    //加载排序方式
    private ArrayList<SortMethod> getSortMethod() {
        // Appends the three sort choices in a fixed order. The sort callback reads them back by
        // index, so the order and the single call from initData both matter.
        SortMethod sm1 = new SortMethod("1", "默认排序", "");
        SortMethod sm2 = new SortMethod("2", "离我最近", "distance");
        SortMethod sm3 = new SortMethod("3", "口碑最好", "praise");
        sortMethodList.add(sm1);
        sortMethodList.add(sm2);
        sortMethodList.add(sm3);
        return sortMethodList;
    }

    /**
     * Posts the refresh reset through mHandler instead of calling it directly.
     */
    private void refreshComplete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Back first closes any open filter popup, then closes the side menu, and only then counts
     * toward exit. A second press within 2000 ms ends the process: 1500 ms after the hint it
     * exits, 2500 ms after it the hint shows again and the timer restarts.
     */
    @Override
    public void onBackPressed() {
        if (pm.isShow() || mPopWin.isShowing() || payWayPopWindow.isShow() || timePopWindow.isShowing()) {
            dismissAllPop();
        } else {
            if (slidMenu) {
                mSlidingMenu.showContent();
            } else {
                if (System.currentTimeMillis() - exitime > 2000) {
                    ToastUtils.show(mContext, "再按一次退出");
                    exitime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Closes every filter popup and resets each tab to black with a down arrow. Several onClick
     * cases call it before opening a dialog or screen.
     */
    private void dismissAllPop(){
        pm.dismiss();
        setDefaultSortColor();
        mPopWin.dismiss();
        setDefaultDepartColor();
        payWayPopWindow.dismiss();
        setDefaultPayColor();
        timePopWindow.dismiss();
        setDefaultTimeColor();
    }

    /**
     * The default look is black text with a down arrow. The matching setSelected helper uses
     * top_backgroud text with an up arrow, and each tab has its own pair.
     */
    private void setDefaultSortColor() {
        sortMethod.setTextColor(getResources().getColor(R.color.black));
        sortMethod.setCompoundDrawables(null, null, drawabledown, null);
    }

    private void setSelectedSortColor() {
        sortMethod.setTextColor(getResources().getColor(R.color.top_backgroud));
        sortMethod.setCompoundDrawables(null, null, drawableup, null);
    }

    private void setDefaultDepartColor() {
        depatHosp.setTextColor(getResources().getColor(R.color.black));
        depatHosp.setCompoundDrawables(null, null, drawabledown, null);//图片
    }

    private void setSelectedDepartColor() {
        depatHosp.setTextColor(getResources().getColor(R.color.top_backgroud));
        depatHosp.setCompoundDrawables(null, null, drawableup, null);
    }

    private void setDefaultPayColor() {
        payMethod.setTextColor(getResources().getColor(R.color.black));
        payMethod.setCompoundDrawables(null, null, drawabledown, null);
    }

    private void setSelectedPayColor() {
        payMethod.setTextColor(getResources().getColor(R.color.top_backgroud));
        payMethod.setCompoundDrawables(null, null, drawableup, null);
    }

    private void setDefaultTimeColor() {
        time_tv.setTextColor(getResources().getColor(R.color.black));
        time_tv.setCompoundDrawables(null, null, drawabledown, null);
    }

    private void setSelectedTimeColor() {
        time_tv.setTextColor(getResources().getColor(R.color.top_backgroud));
        time_tv.setCompoundDrawables(null, null, drawableup, null);
    }
}
