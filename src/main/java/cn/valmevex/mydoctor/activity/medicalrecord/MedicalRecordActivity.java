/*
 * Shows the current user's locally stored medical records in a pull-to-refresh list with an
 * advertisement header, and coordinates a background ServerService that synchronizes records with
 * the server. initOtherData starts the sync flow: initServerFlag marks the server state, then
 * checkStartSynchronous either starts the service directly or first asks the server for a record
 * count, and that count decides whether the server-records banner or the email-inbox banner
 * appears. The service reports back through broadcasts carrying progress, completion (type 100,
 * which reloads the list) or failure (-1). A second receiver takes the completion broadcast that
 * lists server-added record ids and asks the user to delete or keep them. The shared flags
 * isEmpty, isSynchronizing and justServerAdd decide which banners may appear and whether a new
 * sync may start; each reloadData recomputes isEmpty.
 */
package cn.valmevex.mydoctor.activity.medicalrecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.adapter.MedicalRecordAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseSwipeRefreshListActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.service.ServerService;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.ViewRotator;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 病历主界面
 */
public class MedicalRecordActivity extends BaseSwipeRefreshListActivity implements View.OnClickListener {
    /**
     * Resolved once, when the class is first loaded, from the application singleton, so
     * ValmevexApplication.getInstance() must already return an instance at that point.
     */
    public static final String filesDirPath = ValmevexApplication.getInstance().getFilesDir().getAbsolutePath();

    // ----------------------------------------广告-----------------------------------------------------------------
    AdvertisePagerAdapter advertisePagerAdapter;

    AdvertiseViewPager advertiseViewPager;

    View advertiseView;
    private FrameLayout dataContainer;

    private HashMap<String, String> queryParams = new HashMap<String, String>();

    /**
     * True when the last local load found no records. While it is true,
     * showMedicalRecordEmailInfo, showServerMedicalRecordInfo and showEmailInfo(true) do nothing,
     * and updateSelectStyle hides the inbox controls and the add button.
     */
    private boolean isEmpty = false;
    PopupWindow popupWindow;
    View popWindowDownDivider;
    LinearLayout titleLayout;
    LinearLayout emailTitleLayout;
    TextView emailTitleText;
    LinearLayout receivedEmailInfoLayout;
    TextView receivedEmailText;
    LinearLayout serverInfoLayout;
    TextView serverInfoText;
    TextView serverClickText;
    LinearLayout tryAgainLayout;
    ImageView addRecordButton;
    ImageView arrowImage;
    /**
     * Each loadNativeData call replaces this reference with a new list rather than changing the
     * old one.
     */
    List<YGMedicalRecord> medicalRecords = new ArrayList<YGMedicalRecord>();
    MedicalRecordAdapter listAdapter;
    View emailInfoDivider;
    View belowAdvertiseDivider;

    /**
     * Whether the inbox detail panel should be expanded. hideMedicalRecordEmailInfo resets it to
     * false, so the panel comes back collapsed when the title is shown again.
     */
    boolean isEmailInfoShown;
    /**
     * Stays false until the inbox title is first clicked; until then showEmailInfo ignores every
     * call, so the detail panel keeps the visibility set in the layout.
     */
    boolean isEmailInfoInitialized;

    //排序参数，参数值要与APIs一致
    private String sortKey = "date";
    //是否降序
    private boolean sortDescending = true;


    /**
     * Set only by the pull-to-refresh listener, so loadNativeData stops the spinner only for a
     * user-started refresh and other reloads leave it alone.
     */
    private boolean isRefreshing;

    /**
     * Chooses the branch taken in checkStartSynchronous; checkServerState sets it to true, and so
     * do both handlers of the record-list request in initServerFlag.
     */
    private boolean serverStateChecked = false;
    private boolean serverStateFlag = false;


    /**
     * True from startServerService until the service broadcasts type 100 or -1. While it is true,
     * checkStartSynchronous does nothing and the server-records link shows a toast instead of
     * starting another sync.
     */
    private boolean isSynchronizing = false;
    /**
     * Kept so that the completion and failure handlers can stop the same service that
     * startServerService launched.
     */
    private Intent serviceIntent;

    private TextView synchronousInfoText;


    /**
     * 当前用户
     */
    private YGUser user;

    private ValmevexApplication app = ValmevexApplication.getInstance();

    /**
     * Whether the server holds records that are not yet on the device. The count query and the
     * service broadcasts set it; it decides whether the service starts with true and which banner
     * setSuccessSynchronousInfo shows.
     */
    private boolean justServerAdd = false;
    /**
     * Passed to the service as an extra. It defaults to 1, the synchronous-start broadcast
     * overwrites it, and onCreate sets it back to 1 after registering the receivers.
     */
    private int synchronousStartType = 1;


    /**
     * 构造器，设置SwipeRefreshLayout父布局及SwipeRefreshLayout下的View
     */
    public MedicalRecordActivity() {
        // Gives the base class the layout, the SwipeRefreshLayout parent and the list view it
        // wires up as listView and swipeRefreshLayout.
        super(R.layout.a_medical_record, R.id.srl_lv_parent, R.id.lv_data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Created by registerServerAddReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver serverAddReceiver = null;


    private BroadcastReceiver syncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles three actions: dismiss the pop-up window, start a sync, and status reports from
        // the sync service.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String action = intent.getAction();
                if (action.equals("cn.valmevex.mydoctor.MEDICAL_RECORD_HIDE_POP_UP_WINDOW_ACTION")) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (action.equals("cn.valmevex.mydoctor.MEDICAL_RECORD_SYNCHRONOUS_ACTION")) {//开始同步病历数据广播
                    // The start type is stored before initOtherData runs, so any
                    // startServerService call that follows forwards it; a broadcast without the
                    // extra gives 1.
                    synchronousStartType = intent.getIntExtra("synchronous_start_type", 1);
                    // 开始同步病历数据
                    initOtherData();
                } else if (action.equals("cn.valmevex.mydoctor.MEDICAL_RECORD_SERVER_ACTION")) {//服务广播
                    int serverServiceType = intent.getIntExtra("service_type", 1);
                    boolean hasServerAddMedicalRecord = intent.getBooleanExtra("has_server_add_medical_record", false);
                    // A broadcast can switch this flag on but never off here. If it is already
                    // true and a broadcast carries false, it stays true.
                    if (!justServerAdd) {
                        justServerAdd = hasServerAddMedicalRecord;
                    }


                    // service_type 1 means progress, 100 means done and -1 means failed; other
                    // values are ignored. A missing extra defaults to 1, so such a broadcast is
                    // treated as progress with a missing percentage read as 0.
                    switch (serverServiceType) {
                        case 1://类型为1，正在执行同步过程，重设进度条
                            int synchronousProgressData = intent.getIntExtra("synchronous_progress_data", 0);
                            updateSynchronousProgress(synchronousProgressData);
                            break;
                        case 100://类型为100，同步结束
                            // When completion reports server-added records, the flag is cleared
                            // before setSuccessSynchronousInfo, so the success state shows the
                            // email inbox banner rather than the server-records banner.
                            if (hasServerAddMedicalRecord) {
                                justServerAdd = false;
                            }
                            setSuccessSynchronousInfo();

                            //停止全部服务
                            if (serviceIntent != null) {
                                // Stops the service started by startServerService. isSynchronizing
                                // is then cleared so that another sync can begin, and reloadData
                                // reads the newly synced records from local storage.
                                context.stopService(serviceIntent);
                            }
                            isSynchronizing = false;
                            reloadData();
                            break;
                        case -1://同步失败
                            // Failure shows the retry row; the list is not reloaded, so it keeps
                            // what was loaded before.
                            setExceptionSynchronousInfo();

                            //停止全部服务
                            if (serviceIntent != null) {
                                context.stopService(serviceIntent);
                            }
                            isSynchronizing = false;
                            break;
                    }
                }
            }
        };
        registerSyncReceiver();
        // Reset after registration so a fresh screen starts with type 1 until a broadcast says
        // otherwise.
        synchronousStartType = 1;
    }

    /**
     * Registers syncReceiver for its three actions and also sets up the server-add receiver, so
     * both listen from onCreate until onDestroy.
     */
    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        // The priority only changes delivery order for ordered broadcasts to this filter.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("cn.valmevex.mydoctor.MEDICAL_RECORD_SERVER_ACTION");
        filter.addAction("cn.valmevex.mydoctor.MEDICAL_RECORD_SYNCHRONOUS_ACTION");
        filter.addAction("cn.valmevex.mydoctor.MEDICAL_RECORD_HIDE_POP_UP_WINDOW_ACTION");
        registerAppReceiver(syncReceiver, filter);
        registerServerAddReceiver();
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the overload with export flags is available; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app. Earlier versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void initTitleBar() {
        LogUtils.error("MedicalRecordActivity", "initTitleBar");
        navigationBar.setTitle(getResources().getString(R.string.nav_title_medical_record));
        navigationBar.showLeftArrow();
    }


    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        LogUtils.error("MedicalRecordActivity", "initView");
        // The base initView runs first so that listView, swipeRefreshLayout and the empty-view
        // support exist. user is read before addEmptyView because its click handler uses
        // user.shortId. The ad header is added before setListAdapter because older platform
        // versions require header views to be added before the adapter is set.
        super.initView();
        user = app.getCurrentUser();
        addEmptyView();
        initAdvertiseView();
        listAdapter = new MedicalRecordAdapter(context);
        setListAdapter(listAdapter);
        setOnItemClickListener(listAdapter);

        popWindowDownDivider = findViewById(R.id.v_pop_window_down);
        dataContainer = (FrameLayout) findViewById(R.id.fl_data);
        titleLayout = (LinearLayout) findViewById(R.id.ll_medical_record_title);
        emailTitleLayout = (LinearLayout) findViewById(R.id.ll_medical_record_email_title);
        emailTitleText = (TextView) findViewById(R.id.tv_medical_record_email_title);
        arrowImage = (ImageView) findViewById(R.id.iv_medical_record_arrow);
        emailInfoDivider = findViewById(R.id.v_medical_record_email_info_divider);
        emailTitleLayout.setOnClickListener(this);


        receivedEmailInfoLayout = (LinearLayout) findViewById(R.id.ll_medical_record_received_email_info);
        receivedEmailText = (TextView) findViewById(R.id.tv_medical_record_received_email_info);
        // A null or empty shortId is replaced by an empty string, so the formatted notice never
        // contains "null".
        String emailAddress = StringUtils2.isNullOrEmpty(user.shortId) ? "" : user.shortId;
        receivedEmailText.setText(getString(R.string.dialog_medical_record_notice_content, emailAddress));
        serverInfoLayout = (LinearLayout) findViewById(R.id.ll_server_medical_record_info);
        serverInfoText = (TextView) findViewById(R.id.tv_server_medical_record_info);
        serverClickText = (TextView) findViewById(R.id.tv_server_medical_record_click);
        serverClickText.setOnClickListener(this);
        // The server banner starts hidden; only the count query or a successful sync with
        // justServerAdd shows it.
        hideServerMedicalRecordInfo();
        synchronousInfoText = (TextView) findViewById(R.id.tv_synchronous_info);
        tryAgainLayout = (LinearLayout) findViewById(R.id.ll_try_again);
        tryAgainLayout.setOnClickListener(this);
        addRecordButton = (ImageView) findViewById(R.id.iv_add_medical_record);
        addRecordButton.setOnClickListener(this);
    }

    /**
     * The empty view offers the notice dialog with the user's short id, and a manual-add button
     * that uses request code 1, the same code as the add icon, so onActivityResult handles both.
     */
    public void addEmptyView() {
        LogUtils.error("MedicalRecordActivity", "addEmptyView");
        View emptyView = View.inflate(context, R.layout.empty_view_medical_record, null);
        TextView infoText = (TextView) emptyView.findViewById(R.id.tv_info);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showMedicalRecordNoticeDialog(context, true, user.shortId);
            }
        });
        Button addRecord = (Button) emptyView.findViewById(R.id.btn_add_medical_record);
        addRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddMedicalRecordActivity.class);
                startActivityForResult(intent, 1);
                StatService.onEvent(context, "Case", "点击手动添加");
            }
        });
        setEmptyView(emptyView);
    }


    public void initAdvertiseView() {
        LogUtils.error("MedicalRecordActivity", "initAdvertiseView");
        // Inflates the ad header and attaches it above the records, then starts loading ads, which
        // decide whether the header stays visible.
        advertiseView = layoutInflater.inflate(R.layout.inflate_advertise_view, null);
        advertiseViewPager = (AdvertiseViewPager) advertiseView.findViewById(R.id.avp_advertise);
        listView.addHeaderView(advertiseView);
        advertiseViewPager.setSwipeRefreshLayout(swipeRefreshLayout);
        belowAdvertiseDivider = advertiseView.findViewById(R.id.v_below_advertise);
        getAdvertisement();
    }

    private void getAdvertisement() {
        LogUtils.error("MedicalRecordActivity", "getAdvertisement");
        // The callbacks wrap all view changes in runOnUiThread, so they run on the main thread
        // whatever thread the loader calls back on.
        AdvertisementManager.loadAdvertisements(4, "", new AdvertisementManager.LoadCallback() {
            @Override
            public void onDataLoaded(final List<YGAdvertisement> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is created on the first load and reused later, with only its
                        // advertisement list replaced.
                        if (advertisePagerAdapter == null) {
                            advertisePagerAdapter = new AdvertisePagerAdapter(context);
                        }
                        advertisePagerAdapter.setAdvertisements(list);
                        advertiseViewPager.setAdapter(advertisePagerAdapter);
                        advertiseView.setVisibility(View.VISIBLE);
                        advertiseViewPager.setVisibility(View.VISIBLE);
                        belowAdvertiseDivider.setVisibility(View.VISIBLE);
                        // Auto-scroll starts only when there are at least two ads; a single ad
                        // stays still.
                        if (list.size() > 1) {
                            advertiseViewPager.startAutoScroll();
                        }
                    }
                });
            }

            @Override
            public void onNoData() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no ads, the header view, the pager and the divider are all hidden,
                        // so the list begins directly with the records.
                        advertiseView.setVisibility(View.GONE);
                        advertiseViewPager.setVisibility(View.GONE);
                        belowAdvertiseDivider.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
//----------------------------------广告结束---------------------------------------------------

    @Override
    protected void initOtherData() {
        // Entry point of the sync flow. It is also called from the synchronous-start broadcast,
        // from the retry row and after a record is added successfully.
        LogUtils.error("MedicalRecordActivity", "initOtherData");
        initServerFlag();
        confirmShortId();
    }

    /**
     * Posts to the short-id confirm endpoint and only logs the response; data and errors are
     * ignored, so the result never affects the sync flow.
     */
    private void confirmShortId() {
        RequestParams params = new RequestParams();
        new ApiRequest("/user/shortId/confirm", params, new HttpResponseHandler(){
            @Override
            public void onResponse(Object content) {
                LogUtils.warn("MedicalRecordActivity", String.valueOf(content));
            }

            @Override
            public void handleData(Object content) {
            }

            @Override
            public void onErrorResponse(HttpError error) {
            }
        });
    }

    private void initServerFlag() {
        LogUtils.error("MedicalRecordActivity", "initServerFlag");
        // A first-open flag from config is read first; then checkServerState marks the state. The
        // record-list request runs only when both conditions hold, and its success and error
        // handlers both go on to checkStartSynchronous, so the sync check follows whatever the
        // outcome.
        boolean isNotFirstOpenMedicalRecord = SpUtils.getConfigBoolean(context, "is_not_first_open_medical_record", false);
        checkServerState();

        if (!isNotFirstOpenMedicalRecord && !serverStateChecked) {
            //查询服务器状态
            RequestParams params = new RequestParams();
            // isPending false asks for records that are not pending, matching how
            // updateMedicalRecords marks records as local.
            params.put("isPending", false);
            NameCount nc = new NameCount(null, 100000);
            new ApiRequest("/user/medicalRecord", params, nc, new HttpResponseHandler<List<YGMedicalRecord>>() {
                @Override
                public void handleData(List<YGMedicalRecord> content) {
                    serverStateChecked = true;
                    checkStartSynchronous();
                }

                @Override
                public void onErrorResponse(HttpError error) {
                    serverStateChecked = true;
                    checkStartSynchronous();
                    super.onErrorResponse(error);
                }
            });
        } else {
            checkStartSynchronous();
        }
    }

    /**
     * Sets both flags to fixed values without any network call.
     */
    private void checkServerState() {
        LogUtils.error("MedicalRecordActivity", "checkServerState");
        serverStateChecked = true;
        serverStateFlag = false;
    }

    /**
     * 检查并开始同步病历数据
     */

    private void checkStartSynchronous() {
        LogUtils.error("MedicalRecordActivity", "checkStartSynchronous");
        if (!isSynchronizing && PermissionUtils.checkOnlineOrWarn()) {
            if (serverStateChecked) { // 经过检查服务器是否有数据
                if (justServerAdd) {// 是服务器端数据，可以直接开启同步数据
                    startServerService(true);
                } else { // 不是服务器端数据，重新查询看服务器端是否有数据
                    startServerService(false);
                    checkServerAddMedicalRecord();
                }
            } else { // 没有检查服务器是否有数据
                if (justServerAdd) {// 是服务器端数据，可以直接开启同步数据
                    startServerService(true);
                } else { // 不是服务器端数据，重新查询看服务器端是否有数据
                    checkServerAddMedicalRecord();
                }
            }
        }
    }

    /**
     * 检查服务器是否有病历
     */
    private void checkServerAddMedicalRecord() {
        // Expects a body shaped {"data":{"counts":n}}. For example, counts 3 formats 3 into the
        // server banner text, sets justServerAdd, shows that banner and hides the inbox. A count
        // of zero, a parse exception or an HTTP error all hide the server banner and show the
        // inbox instead.
        LogUtils.error("MedicalRecordActivity", "checkServerAddMedicalRecord");
        RequestParams params = new RequestParams();
        new ApiRequest("/user/medicalRecord/count", params, new HttpResponseHandler<String>() {
            @Override
            public void handleData(String jsonStr) {
                try {
                    JSONObject resultObject = new JSONObject(jsonStr);
                    JSONObject data = resultObject.getJSONObject("data");
                    int counts = data.getInt("counts");
                    if (counts > 0) {//大于0，服务端存在数据
                        serverInfoText.setText(String.format(context.getResources().getString(R.string.server_medical_record_info), counts));
                        justServerAdd = true;
                        showServerMedicalRecordInfo();
                        hideMedicalRecordEmailInfo();
                    } else {//不大于0，服务端不存在数据
                        justServerAdd = false;
                        showMedicalRecordEmailInfo();
                        hideServerMedicalRecordInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    justServerAdd = false;
                    showMedicalRecordEmailInfo();
                    hideServerMedicalRecordInfo();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                justServerAdd = false;
                showMedicalRecordEmailInfo();
                hideServerMedicalRecordInfo();
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * 更新同步数据进度
     *
     * @param synchronousProgressData
     */
    private void updateSynchronousProgress(int synchronousProgressData) {
        // The percentage is joined with "%..." and formatted into the running message, so 45
        // becomes "45%...". During progress the retry row and both banners are hidden.
        LogUtils.error("MedicalRecordActivity", "setSynchronousInfo");
        String progress = context.getResources().getString(R.string.medical_record_synchronous_running);
        setSynchronousInfo(String.format(progress, synchronousProgressData + "%..."));
        tryAgainLayout.setVisibility(View.GONE);
        hideMedicalRecordEmailInfo();
        hideServerMedicalRecordInfo();
    }

    /**
     * 同步过程出现异常
     */
    public void setExceptionSynchronousInfo() {
        // Shows the retry row and the failure message; hides both banners so only the failure
        // state is visible.
        LogUtils.error("MedicalRecordActivity", "setExceptionSynchronousInfo");
        tryAgainLayout.setVisibility(View.VISIBLE);
        setSynchronousInfo(context.getResources().getString(R.string.medical_record_synchronous_failed));
        hideMedicalRecordEmailInfo();
        hideServerMedicalRecordInfo();
    }

    /**
     * 同步成功
     */
    public void setSuccessSynchronousInfo() {
        // setSynchronousInfo makes the status line visible and showSynchronousInfo(false) then
        // hides it, so after success the line is gone and one banner takes its place, chosen by
        // justServerAdd.
        LogUtils.error("MedicalRecordActivity", "setSuccessSynchronousInfo");
        tryAgainLayout.setVisibility(View.GONE);
        setSynchronousInfo(context.getResources().getString(R.string.medical_record_synchronous_success));
        showSynchronousInfo(false);
        if (justServerAdd) {
            showServerMedicalRecordInfo();
            hideMedicalRecordEmailInfo();
        } else {
            hideServerMedicalRecordInfo();
            showMedicalRecordEmailInfo();
        }
    }


    /**
     * 设置同步病历信息
     *
     * @param message
     */

    public void setSynchronousInfo(String message) {
        // Every call makes the status line visible, which also hides the banners when the list is
        // not empty.
        LogUtils.error("MedicalRecordActivity", "setSynchronousInfo");
        synchronousInfoText.setText(message);
        showSynchronousInfo(true);
    }

    /**
     * 显示同步病历信息
     *
     * @param visible
     */
    public void showSynchronousInfo(boolean visible) {
        LogUtils.error("MedicalRecordActivity", "showSynchronousInfo");
        // When the line is shown and records exist, both banners are hidden so that only the
        // status line shows. When the list is empty the banners are left alone, since their show
        // methods do nothing then anyway.
        synchronousInfoText.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && !isEmpty) {
            hideMedicalRecordEmailInfo();
            hideServerMedicalRecordInfo();
        }
    }

    /**
     * 隐藏病历收件箱信息
     */
    public void hideMedicalRecordEmailInfo() {
        // Resetting isEmailInfoShown means the inbox detail comes back collapsed the next time the
        // title is shown.
        LogUtils.error("MedicalRecordActivity", "hideMedicalRecordEmailInfo");
        emailTitleLayout.setVisibility(View.GONE);
        isEmailInfoShown = false;
        showEmailInfo(false);
    }

    /**
     * 显示病历收件箱信息
     */
    public void showMedicalRecordEmailInfo() {
        LogUtils.error("MedicalRecordActivity", "showMedicalRecordEmailInfo");
        // Restores the expanded or collapsed state the user last chose, provided records exist.
        if (!isEmpty) {
            emailTitleLayout.setVisibility(View.VISIBLE);
            showEmailInfo(isEmailInfoShown);
        }
    }

    /**
     * 隐藏服务器病历信息
     */
    public void hideServerMedicalRecordInfo() {
        LogUtils.error("MedicalRecordActivity", "hideServerMedicalRecordInfo");
        serverInfoLayout.setVisibility(View.GONE);
        serverInfoText.setVisibility(View.GONE);
        serverClickText.setVisibility(View.GONE);
    }

    /**
     * 显示服务器病历信息
     */
    public void showServerMedicalRecordInfo() {
        LogUtils.error("MedicalRecordActivity", "showServerMedicalRecordInfo");
        // Shown only when records exist; an empty list keeps the server banner hidden.
        if (!isEmpty) {
            serverInfoLayout.setVisibility(View.VISIBLE);
            serverInfoText.setVisibility(View.VISIBLE);
            serverClickText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        LogUtils.error("MedicalRecordActivity", "onClick");
        switch (view.getId()) {
            case R.id.ll_medical_record_email_title://病历收件箱
                // On the first click the flag is first forced to true and then flipped, so that
                // click collapses the panel: true becomes !true = false, the panel is hidden and
                // the arrow turns. Later clicks alternate.
                if (!isEmailInfoInitialized) {
                    isEmailInfoInitialized = true;
                    isEmailInfoShown = true;
                }
                isEmailInfoShown = !isEmailInfoShown;
                showEmailInfo(isEmailInfoShown);
                break;
            case R.id.tv_server_medical_record_click://查看服务器端病历
                // Starts a sync that treats the data as server-added, unless a sync is already
                // running.
                if (!isSynchronizing) {// 没有正在同步数据时开启同步服务
                    startServerService(true);
                } else {
                    ToastUtils.showText(context, context.getResources().getString(R.string.medical_record_synchronous_data_running));
                }
                break;
            case R.id.ll_try_again://重试
                // Retry runs the whole sync flow again, including the short-id confirm.
                initOtherData();
                break;
            case R.id.iv_add_medical_record:
                Intent intent = new Intent(context, AddMedicalRecordActivity.class);
                startActivityForResult(intent, 1);
                StatService.onEvent(context, "Case", "点击手动添加");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only a successful add reloads the list and runs initServerFlag. If that did not
                // start a sync, initOtherData runs the flow again together with confirmShortId.
                if (Activity.RESULT_OK == resultCode) {//添加完数据，刷新列表
                    reloadData();
                    initServerFlag();

                    if (!isSynchronizing) {
                        initOtherData();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Both analytics services record the page start, then local data is reloaded so the list
        // reflects records changed on other screens.
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_medical_record));
        reloadData();
    }

    /**
     * 重新加载数据
     */
    public void reloadData() {
        // loadNativeData must run first, because updateSelectStyle reads the isEmpty value it
        // sets.
        loadNativeData();
        updateSelectStyle();
    }

    /**
     * 设置筛选样式
     */
    public void updateSelectStyle() {
        LogUtils.error("MedicalRecordActivity", "setSelectStyle");
        // With no records, the inbox title, its divider, its detail panel and the add icon are
        // hidden; otherwise all four are shown.
        if (isEmpty) {
            emailTitleLayout.setVisibility(View.GONE);
            emailInfoDivider.setVisibility(View.GONE);
            receivedEmailInfoLayout.setVisibility(View.GONE);
            addRecordButton.setVisibility(View.GONE);
        } else {
            emailTitleLayout.setVisibility(View.VISIBLE);
            emailInfoDivider.setVisibility(View.VISIBLE);
            receivedEmailInfoLayout.setVisibility(View.VISIBLE);
            addRecordButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session begun in onResume, using the same page title.
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_medical_record));

    }


    /**
     * 设置升降序图标
     *
     * @param iv
     * @param reverse
     */
    private void setSortIvStyle(ImageView iv, boolean reverse) {
        LogUtils.error("MedicalRecordActivity", "setSortIvStyle");
        // reverse true rotates the arrow from 0 to 180 degrees; false rotates it from 180 to 360,
        // which ends at the same pose as 0.
        if (reverse) {
            ViewRotator.rotateView(iv, 0, 180, 0);
        } else {
            ViewRotator.rotateView(iv, 180, 360, 0);
        }

    }


    /**
     * 重新加载本地数据
     */
    private void loadNativeData() {
        LogUtils.error("MedicalRecordActivity", "loadNativeData");
        // The list is reset to empty first, so a null user or a null result from queryRecords
        // leads to the empty state.
        medicalRecords = new ArrayList<YGMedicalRecord>();
        if (user != null) {
            medicalRecords = MedicalRecordLoader.queryRecords(user.id, sortKey, sortDescending);
        }


        if (medicalRecords != null && medicalRecords.size() > 0) {
            isEmpty = false;
            listAdapter.setRecords(medicalRecords);
            showContent();
        } else {
            isEmpty = true;
            listAdapter.clear();
            showEmptyView();
        }
        // The spinner is stopped only for a pull-to-refresh, and the flag is cleared for the next
        // one.
        if (isRefreshing) {
            stopRefreshing();
            isRefreshing = false;
        }
    }


    @Override
    protected void onDestroy() {
        // Both receivers are unregistered and nulled, so a later call does not unregister them
        // again.
        super.onDestroy();
        if (syncReceiver != null) {
            context.unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        if (serverAddReceiver != null) {
            context.unregisterReceiver(serverAddReceiver);
            serverAddReceiver = null;
        }

    }

    /**
     * 开启同步服务
     */
    public void startServerService(boolean isServerAdd) {
        // isSynchronizing is set before the service starts. The intent carries the server-add flag
        // and the start type, and a config flag records that the service was started; each call
        // builds a new intent and replaces serviceIntent.
        LogUtils.error("MedicalRecordActivity", "startServerService");
        serviceIntent = new Intent(context, ServerService.class);
        isSynchronizing = true;

        serviceIntent.putExtra("is_just_server_add_medical_record", isServerAdd);

        serviceIntent.putExtra("synchronous_start_type", synchronousStartType);
        SpUtils.putConfigBoolean(context, "service_server_start_key", true);
        context.startService(serviceIntent);
    }

    /**
     * 下拉刷新监听
     */
    @Override
    protected SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        // A pull only reloads local records; it does not start a server sync.
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                reloadData();
            }
        };
    }


    /**
     * 显示/隐藏邮箱信息
     *
     * @param show
     */
    protected void showEmailInfo(boolean show) {
        LogUtils.error("MedicalRecordActivity", "showEmailInfo");
        // Calls before the first title click are ignored. A request to show is refused when the
        // list is empty, while hiding is still allowed. The arrow rotates with the state: show
        // false means reverse true, so 0 to 180 degrees.
        if (!isEmailInfoInitialized) {
            return;
        }
        if (show && isEmpty) {
            return;
        }
        receivedEmailInfoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        emailInfoDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        setSortIvStyle(arrowImage, !show);

    }

    /**
     * 询问删除还是保留服务器端新增的病历
     *
     * @param recordIds 服务器端新增病历的id集合
     */
    private void confirmDeleteRecords(final List<String> recordIds) {
        // Option 0 deletes all pending server records. Option 1 marks each listed id as not
        // pending, so those records are kept as local ones.
        String message = context.getResources().getString(R.string.medical_record_synchronous_server_add_info);
        String remove = context.getResources().getString(R.string.dialog_remove);
        String retain = context.getResources().getString(R.string.dialog_retain);
        DialogHelper.showOrdinaryDialog(context, "", message, remove, retain, false, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int cmd) {
                switch (cmd) {
                    case 0://删除
                        deleteServerMedicalRecords();
                        break;
                    case 1://保留
                        updateMedicalRecords(recordIds);
                        break;
                }
            }
        });
    }

    /**
     * Counters for delete requests, compared in onRequestCountDone.
     */
    private int requestDoneCount = 0;
    private int requestTotal = 0;

    /**
     * 删除全部服务器端病历数据
     */
    private void deleteServerMedicalRecords() {
        // Only one delete request is sent, so the total is 1 and the first success finishes; an
        // error dismisses loading and shows the failure toast.
        requestDoneCount = 0;
        requestTotal = 1;
        RequestParams params = new RequestParams();
        params.put("isPending", true);//只删除服务器端病历
        new DeleteRequest("/user/medicalRecord", params, new HttpResponseHandler() {
            @Override
            public void handleData(Object content) {
                requestDoneCount++;
                onRequestCountDone();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                showDeleteResult(false);
            }
        });
    }

    /**
     * Reports success once the number of finished requests reaches the total.
     */
    private void onRequestCountDone() {
        if (requestDoneCount >= requestTotal) {
            dismissLoading();
            showDeleteResult(true);
        }
    }

    private int updateDoneCount = 0;
    private int updateTotal = 0;

    /**
     * Sends one update per id, and each success raises updateDoneCount. With 3 ids, success is
     * shown after the third response. A null or empty list goes straight to checkUpdateDone, where
     * 0 >= 0 shows success at once; any error shows failure.
     */
    private void updateMedicalRecords(final List<String> recordIds) {
        updateDoneCount = 0;
        updateTotal = 0;
        showLoadingMessage(R.string.medical_record_updating);

        if (recordIds != null && recordIds.size() > 0) {
            updateTotal = recordIds.size();
            for (int i = 0; i < recordIds.size(); i++) {
                RequestParams params = new RequestParams();
                params.put("isPending", false);//更新为本地病历
                // Each request gets the path template together with one record id, plus isPending
                // false.
                new ApiUpdateRequest("/user/medicalRecord/:id", recordIds.get(i), params, new HttpResponseHandler() {
                    @Override
                    public void handleData(Object content) {
                        updateDoneCount++;
                        checkUpdateDone();
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        dismissLoading();
                        showUpdateResult(false);
                        super.onErrorResponse(error);
                    }
                });
            }
        } else {
            checkUpdateDone();
        }
    }

    /**
     * Success is shown when every update has succeeded, measured against the total set before the
     * requests were sent.
     */
    private void checkUpdateDone() {
        if (updateDoneCount >= updateTotal) {
            dismissLoading();
            showUpdateResult(true);
        }
    }


    public void showDeleteResult(final boolean success) {
        // Called from network callbacks, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.medical_record_toast_delete_success));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showText(context, context.getResources().getString(R.string.medical_record_toast_delete_fail));
                        }
                    });
                }
            }
        });

    }

    public void showUpdateResult(final boolean success) {

        // Posts the update result toast to the UI thread, since it is called from network
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.medical_record_edit_success));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.medical_record_edit_fail));
                        }
                    });
                }
            }
        });
    }

    /**
     * Listens for the service's server-add action. Only type 100 with records present opens the
     * delete-or-keep dialog for the received ids; other types, and a missing type that defaults to
     * 1, are ignored.
     */
    protected void registerServerAddReceiver() {
        serverAddReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("cn.valmevex.mydoctor.SERVER_ADD_MEDICAL_RECORD_BROADCAST_ACTION")) {
                    int serverServiceType = intent.getIntExtra("service_type", 1);
                    boolean hasServerAddMedicalRecord = intent.getBooleanExtra("has_server_add_medical_record", false);
                    ArrayList<String> idList = intent.getStringArrayListExtra("server_add_medical_record_id_list");

                    switch (serverServiceType) {
                        case 100://类型为100，同步结束
                            if (hasServerAddMedicalRecord) {//弹出提示对话框，询问是否删除服务器端病历
                                confirmDeleteRecords(idList);
                            }
                            break;
                    }
                }
            }
        };
        // If registering throws, the receiver is unregistered and cleared, and
        // registerServerAddReceiver is called again, which builds a fresh receiver and tries
        // again.
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(Integer.MAX_VALUE);
            filter.addAction("cn.valmevex.mydoctor.SERVER_ADD_MEDICAL_RECORD_BROADCAST_ACTION");
            registerAppReceiver(serverAddReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
            if (serverAddReceiver != null) {
                context.unregisterReceiver(serverAddReceiver);
                serverAddReceiver = null;


                registerServerAddReceiver();
            }
        }
    }

}
