/*
 * Shows one doctor's detail page. It reads the doctor id, an optional hospital id, a launch type
 * and a web-view flag from the launching intent, then fetches the doctor from "/doctors/:id". It
 * inflates a DoctorDetailCell into the scroll container and fades the navigation bar in as the
 * user scrolls past the name. The bar buttons toggle a favorite through "/favorites" and open a
 * share dialog. The comment text opens a star-rating dialog that posts to "/comments" and reloads
 * the doctor. Two receivers, registered in initListeners and unregistered in onDestroy, take in
 * phone-appointment data and updated comments; onResume then books any pending phone appointment.
 */
package cn.valmevex.mydoctor.activity.doctor;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CorrectionActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentFailureActivity;
import cn.valmevex.mydoctor.activity.appointment.ReservationConfirmPhoneActivity;
import cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.cell.doctordetail.DoctorDetailCell;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.missionguide.DoctorDetailGuide;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.receiver.PhoneStateReceiver;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.KeyboardUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.ScrollListenedScrollView;

import com.google.gson.Gson;
import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.s;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.UrlHelper;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医生详情
 */
public class DoctorDetailActivity extends BaseActivity {

    /**
     * Tapping this text opens the rating flow in onScoreClick; it and the other views below are
     * looked up in initData.
     */
    TextView commentText;
    ScrollListenedScrollView scrollView;
    LinearLayout detailContainer;
    Button correctionButton;

    /**
     * Created by addDetailView, so it stays null until a doctor has been rendered.
     * updateTitleBarAlpha treats a null cell as a name bottom of 0, which counts as scrolled past.
     */
    DoctorDetailCell detailCell;

    /**
     * Intent or Bundle arguments:
     * "id": String, the doctor's id
     */

    private YGDoctor doctor = null;

    /**
     * Mirrors the server's favorite state for this doctor. It is set by onFavoriteStatusLoaded and
     * by the add and remove success handlers, and it decides both the icon and which request
     * toggleFavorite sends.
     */
    private boolean favorited;
    /**
     * Millisecond time of the last share tap that was let through. A tap is accepted only when
     * more than 1000 ms have passed: taps at 5000 and 5600 keep only the first, while a tap at
     * 6100 is accepted.
     */
    private long lastClickTime = 0;

    /**
     * Shared parameter map for the analytics events. Most events clear it first. Where two events
     * are sent back to back without clearing, as in loadDoctorDetail, the second event carries the
     * first event's keys as well.
     */
    private HashMap<String, String> analyticsParams = new HashMap<>();

    /**
     * Guard for loadDataOnce. onResume resets it to false, so favorite status is requested at most
     * once per resume, and only once a doctor is loaded.
     */
    boolean loading;
    /**
     * Set by phoneStateReceiver when appointment data arrives. onResume reads it and clears it
     * after handling, so each broadcast is acted on once.
     */
    private boolean needsRefresh = false;

    /**
     * Raw JSON strings received by phoneStateReceiver. parseAppointmentData turns them into
     * departmentDoctor, department and hospital on the next resume.
     */
    private String doctorJson = "";
    private String departmentJson = "";
    private String hospitalJson = "";
    private int pendingIndex = -1;
    private Date lastDate = null;

    /**
     * Counts the successful favorite adds and removes in this activity. The new count goes out
     * with each favorite broadcast under "intent_click_num_key".
     */
    private int clickCount = 0;

    /**
     * show Appointment fields start
     */
    public String hospitalId;
    /**
     * Taken from the "id" extra. loadDoctorDetail fetches by it and recordAppointment sends it.
     */
    public String doctorId;
    /**
     * Compared with StringKeys.notificationType in onBackPressed to decide whether to open
     * MainActivity first.
     */
    public String type;
    /**
     * Taken from the "isWebViewKey" extra and false when absent. When true, onBackPressed opens
     * MainActivity before finishing.
     */
    private boolean fromWebView;

    /**
     * These three are rebuilt by parseAppointmentData from the broadcast JSON. departmentDoctor's
     * id and appointmentType feed the booking calls, and hospital and department ids feed
     * recordAppointment.
     */
    private YGHospital hospital;
    private YGDepartmentDoctor departmentDoctor;
    private YGDepartment department;

    /**
     * Checked on API 23 and above before a guest booking, since that booking uses the device id as
     * its token.
     */
    private static final String[] requiredPermissions = new String[]{
            "android.permission.READ_PHONE_STATE"
    };
    /**
     * show Appointment fields end
     */

    @Override
    protected int getLayoutId() {
        return R.layout.a_doctor_detail;
    }

    @Override
    protected void initViews() {
        // The spinner is dismissed by addDetailView, by a failed doctor fetch, or by
        // trackDoctorView when there is no id to load.
        showLoading();

        // The bar starts transparent with no title; updateTitleBarAlpha makes it opaque once the
        // page scrolls past the doctor's name.
        navigationBar.setBarBackground(R.color.transparent);
        navigationBar.setLeftIcon(R.drawable.arrow_left_title_gray);
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The first right icon shows favorite state. The listener set through
        // setShareClickListener drives the favorite toggle, while sharing is wired to the second
        // right icon below.
        navigationBar.setRightIcon(R.drawable.not_favorite);
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        // The second right icon opens the share dialog.
        navigationBar.setRight2Icon(R.drawable.share_share_gray);
        navigationBar.setRight2LayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
    }

    /**
     * Sends a request only when a user is logged in, the device is online and a doctor is loaded.
     * A guest is sent to login instead. The flag and icon change only in the request's success
     * handler, so a failed request leaves them as they were.
     */
    protected void toggleFavorite() {
        if (loadCurrentUser()) {
            if (PermissionUtils.checkOnlineOrWarn()) {
                if (doctor != null) {
                    if (this.favorited) {
                        removeFavorite();
                    } else {
                        addFavorite();
                    }
                }
            }
        } else {
            navigateToLogin();
        }
    }

    /**
     * The share event is logged on every tap once a doctor is loaded, even offline. The dialog
     * opens only when online and past the one-second debounce.
     */
    protected void onShareClick() {
        if (doctor != null) {

            analyticsParams.clear();
            analyticsParams.put("DoctorID", doctor.id);
            analyticsParams.put("name", doctor.name);
            MobclickAgent.onEvent(context, "Share_Doc", analyticsParams);

            if (PermissionUtils.checkOnlineOrWarn()) {
                StatService.onEvent(context, "Doc_Detail", "分享按钮");
                // Wall-clock debounce against lastClickTime. The timestamp is updated only for
                // taps that pass, so a burst of rapid taps does not keep pushing the window
                // forward.
                long currentTime = new Date().getTime();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;

                    final DoctorDetailActivity activity = this;
                    // The callbacks read activity.doctor when the dialog asks for each value, not
                    // when the dialog is created.
                    ShareHelper.showShareDialog(context, 101, new ShareHelper.ShareContent() {

                        @Override
                        public String getTitle() {
                            // Fills share_doctor_title with the professional title's name first
                            // and the doctor's name second, so doctor.professional must be set.
                            return String.format(activity.context.getResources().getString(R.string.share_doctor_title),
                                    activity.doctor.professional.name, activity.doctor.name);
                        }

                        @Override
                        public String getImageUrl() {
                            // Returns null when the doctor has no avatar. Otherwise it returns the
                            // avatar passed through UrlHelper.completeUrl.
                            return StringUtils2.isNullOrEmpty(activity.doctor.avatar) ? null : UrlHelper.completeUrl
                                    (activity.doctor.avatar);
                        }

                        @Override
                        public String getImagePath() {
                            // Caches the logo drawable as a local file named yuguologo.png and
                            // returns its path, for platforms that take a local image.
                            return ShareHelper.cacheResourceFile("yuguologo.png", R.drawable.yu_guo_logo);
                        }

                        @Override
                        public String getShareUrl() {
                            // The doctor id is appended directly to ApiUrls.doctorShareUrl, so
                            // that base must end where an id can follow.
                            return ApiUrls.doctorShareUrl + activity.doctor.id;
                        }

                        @Override
                        public String getText() {
                            String aboutInfo = activity.context.getResources().getString(R.string.share_special);
                            // Builds the text as name, a full-width comma, full title, the
                            // share_special string, specialty, a space and the description, with
                            // no other separators.
                            return activity.doctor.name + "，" + activity.doctor.fullTitle + aboutInfo + activity.doctor.special + " " + activity.doctor.desc;
                        }

                        // No per-platform changes are made; every platform gets the same content.
                        @Override
                        public void customizeShareParams(Platform platform, Platform.ShareParams shareParams) {

                        }
                    });
                }
            }
        }
    }

    @Override
    protected void initData() {
        // Looks up the views that the layout from getLayoutId provides and attaches their
        // listeners.
        scrollView = (ScrollListenedScrollView) findViewById(R.id.sv_doctor_detail);
        detailContainer = (LinearLayout) findViewById(R.id.ll_doctor_detail);
        commentText = (TextView) findViewById(R.id.tv_comment);
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScoreClick();
            }
        });

        final DoctorDetailActivity activity = this;
        // Every scroll step re-checks whether the bar should be opaque.
        scrollView.setOnScrollListener(new ScrollListenedScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                updateTitleBarAlpha();
            }
        });

        correctionButton = (Button) findViewById(R.id.btn_correction);
        correctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the correction screen under the entity name "Doctor" only when a doctor
                // with a non-empty id is loaded; otherwise the tap does nothing.
                if (activity.doctor != null
                        && !StringUtils2.isNullOrEmpty(activity.doctor.id)) {
                    CorrectionActivity.start(activity.context, "Doctor", activity
                            .doctor.id);
                }
            }
        });

        // Shows the mission guide dialog, offset by the nav_bar_height dimension so it sits below
        // the bar.
        showDoctorDetailGuide();
    }

    /**
     * Compares the bar's bottom y with the cell's name bottom. For example, with the bar bottom at
     * 200 and the name bottom at 320, the bar stays transparent; once scrolling brings the name
     * bottom to 180, the bar turns opaque and shows the doctor's name as its title.
     */
    protected void updateTitleBarAlpha() {
        int scrollOffset = navigationBar != null ? navigationBar.getBarBottomY() : 0;
        int cellTop = detailCell != null ? detailCell.getNameBottom() : 0;
        if (scrollOffset >= cellTop) {
            navigationBar.setBarBackground(R.color.a_doctor_detail_nav_bar_show_bg);
            navigationBar.setTitle(doctor.name);
            navigationBar.setTitleColor(context.getResources().getColor(R.color.color_normal_3));
            navigationBar.setTitleVisible(true);
        } else {
            navigationBar.setBarBackground(R.color.transparent);
            navigationBar.setTitleVisible(false);
        }
    }

    @Override
    protected void initListeners() {
        // Missing extras leave the strings null and fromWebView false. trackDoctorView then
        // decides whether there is anything to load.
        Intent intent = getIntent();
        if (intent != null) {
            doctorId = intent.getStringExtra("id");
            hospitalId = intent.getStringExtra("hospitalId");
            type = intent.getStringExtra("type");
            fromWebView = intent.getBooleanExtra("isWebViewKey", false);
        }
        // Loading starts before the receivers are registered, since neither step depends on the
        // other.
        trackDoctorView();

        registerReceivers();
    }

    /**
     * Takes one of three paths. If a doctor object is present and has comments, it renders at once
     * and logs view events; if it has no comments, it is fetched again by its id. Without a doctor
     * object, a non-empty doctorId is fetched, and with neither the spinner is hidden and the page
     * stays empty.
     */
    private void trackDoctorView() {

        if (doctor != null) {  // 传进doctor对象
            if (hasNoComments()) {
                // 需要取最新的评论
                doctorId = doctor.id;
                loadDoctorDetail();
            } else {
                addDetailView();

                analyticsParams.clear();
                analyticsParams.put("DoctorID", doctor.id);
                analyticsParams.put("name", doctor.name);
                // The Doc_Count label has no separator between name and id, while Doctor_Detail_PV
                // has one. For city "C", name "N" and id "7", this gives "C_N7" and "C_N_7".
                analyticsParams.put("Doc_Count", CityManager.getInstance().getSelectedCity().name
                        + "_" + doctor.name + doctor.id);
                MobclickAgent.onEventValue(context, "Doc_Count", analyticsParams, 1);

                analyticsParams.put("Doctor_Detail_PV", CityManager.getInstance().getSelectedCity().name
                        + "_" + doctor.name + "_" + doctor.id);
                MobclickAgent.onEventValue(context, "Doctor_Detail_PV", analyticsParams, 1);

                StatService.onEvent(context, "Doc_Count", CityManager.getInstance().getSelectedCity().name
                        + "_" + doctor.name + "_" + doctor.id);
                StatService.onEvent(context, "Doctor_Detail_PV", CityManager.getInstance().getSelectedCity().name
                        + "_" + doctor.name + "_" + doctor.id);
            }
        } else if (!StringUtils2.isNullOrEmpty(doctorId)) {
            loadDoctorDetail();
        } else {
            dismissLoading();
        }
    }


    /**
     * Books nothing itself. For the "AppointmentPhone" entity, it stores the doctor JSON, and the
     * department and hospital JSON when their tags match, and sets needsRefresh so that onResume
     * books. Other entities are ignored.
     */
    public PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver() {
        @Override
        public void onReceive(String action, int code, String entity, String jsonStr,
                              String entityDepartment, String departmentJsonStr, String entityHospital, String
                                      HospitalJsonStr) {

            LogUtils.error("DoctorDetailActivity", DoctorDetailActivity.this.hashCode() + "---Activity的HashCode");

            // The department and hospital strings are replaced only when their tags match.
            // Otherwise the values from an earlier broadcast stay in place.
            if (entity.equals("AppointmentPhone")) {

                needsRefresh = true;
                doctorJson = jsonStr;

                LogUtils.error("DoctorDetailActivity", "jsonStr" + jsonStr);

                if (entityDepartment.equals("Department")) {
                    departmentJson = departmentJsonStr;
                }
                LogUtils.error("DoctorDetailActivity", "departmentJsonStr" + departmentJson);

                if (entityHospital.equals("Hospital")) {
                    hospitalJson = HospitalJsonStr;
                }
                LogUtils.error("DoctorDetailActivity", "HospitalJsonStr" + hospitalJson);

            }
        }

        // This overload has no body, so broadcasts delivered through it are ignored.
        @Override
        public void onReceive(String action, String data) {

        }
    };

    /**
     * Handles only the "Comment" action. It parses the data into a YGComment and swaps it into the
     * doctor's list. A parse failure is printed and otherwise ignored.
     */
    public DataReceiver dataReceiver = new DataReceiver() {
        @Override
        protected void onRemoved(int code, String action, String data) {

        }

        @Override
        protected void onAdded(int code, String action, String data) {

        }

        @Override
        public void onReceive(String action, String data) {
            if (action.equals("Comment")) {
                try {
                    YGComment comment = JsonEntityMapper.jsonToEntity(new JSONObject(data), YGComment.class);
                    replaceComment(comment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Both filters use the highest priority. The receivers stay registered until onDestroy, which
     * unregisters them.
     */
    private void registerReceivers() {
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.setPriority(Integer.MAX_VALUE);
        phoneFilter.addAction("phone_hang_up_action");
        registerReceiver(phoneStateReceiver, phoneFilter); // Registers the recevier

        IntentFilter dataFilter = new IntentFilter();
        dataFilter.setPriority(Integer.MAX_VALUE);
        dataFilter.addAction("data_refresh_action");
        registerReceiver(dataReceiver, dataFilter); // Registers the recevier
    }

    /**
     * Does nothing when offline. The reply is handed unchanged to onFavoriteStatusLoaded.
     */
    protected void requestFavoriteStatus() {
        if (PermissionUtils.checkOnlineOrWarn()) {
            final DoctorDetailActivity activity = this;
            new ApiRequest("/favorites", this.buildFavoriteParams(), new HttpResponseHandler<Object>() {

                @Override
                public void handleData(Object data) {
                    activity.onFavoriteStatusLoaded(data);
                }
            });
        }
    }

    /**
     * Expects a JSON string shaped like {"data":{"favorited":true}}, which sets the flag and a
     * filled icon. A wrong type or missing key is caught and keeps the previous state and icon.
     */
    protected void onFavoriteStatusLoaded(Object data) {
        try {
            String jsonStr = (String) data;
            JSONObject obj = new JSONObject(jsonStr);
            this.favorited = obj.getJSONObject("data").getBoolean("favorited");

            updateFavoriteIcon();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the tap first, then sends the add request. On success it updates the flag and icon,
     * logs the count event, bumps clickCount, broadcasts "data_add_action" with the doctor as
     * JSON, and shows a toast.
     */
    protected void addFavorite() {

        analyticsParams.clear();
        analyticsParams.put("DoctorID", doctor.id);
        analyticsParams.put("name", doctor.name);
        MobclickAgent.onEvent(context, "Keep_Doc", analyticsParams);

        StatService.onEvent(context, "Doc_Detail", "收藏");

        RequestParams requestParams = buildFavoriteParams();
        final DoctorDetailActivity activity = this;
        new ApiRequest3("/favorites", requestParams, new HttpResponseHandler() {

            @Override
            public void handleData(Object data) {
                activity.favorited = true;
                activity.updateFavoriteIcon();

                analyticsParams.clear();
                analyticsParams.put("DoctorID", activity.doctor.id);
                analyticsParams.put("name", activity.doctor.name);
                analyticsParams.put("Doc_Keep_Count", activity.doctor.name + activity.doctor.id);
                MobclickAgent.onEventValue(context, "Doc_Keep_Count", analyticsParams, 1);
                StatService.onEvent(context, "Doc_Keep_Count", activity.doctor.name + activity.doctor.id);

                // The count is incremented before the broadcast, so the first change in a session
                // sends 1.
                clickCount++;
                Intent intent = new Intent();
                intent.setAction("data_add_action");
                intent.putExtra("intent_click_num_key", clickCount);

                // Uses the doctor's _type as the entity key when present and "Doctor" otherwise.
                // Receivers read the JSON under that key.
                if (!StringUtils2.isNullOrEmpty(activity.doctor._type)) {
                    intent.putExtra("intent_entity_key", activity.doctor._type);
                } else {
                    intent.putExtra("intent_entity_key", "Doctor");
                }

                intent.putExtra("intent_json_key", new Gson().toJson(activity.doctor));

                context.sendBroadcast(intent);

                ToastUtils.showSuccessToast(context, context.getResources().getString(R.string
                        .hos_and_doc_detail_favorite_add_success));
            }
        });
    }

    /**
     * Mirrors addFavorite with a DeleteRequest and the "data_remove_action" broadcast. Only the
     * tap event is logged before the request; the count event is logged after success.
     */
    protected void removeFavorite() {

        StatService.onEvent(context, "Doc_Detail", "取消收藏");

        final DoctorDetailActivity activity = this;
        new DeleteRequest("/favorites", buildFavoriteParams(), new HttpResponseHandler() {

            @Override
            public void handleData(Object data) {
                activity.favorited = false;
                activity.updateFavoriteIcon();

                analyticsParams.clear();
                analyticsParams.put("DoctorID", activity.doctor.id);
                analyticsParams.put("name", activity.doctor.name);
                analyticsParams.put("Doc_Unkeep_Count", activity.doctor.name + activity.doctor.id);
                MobclickAgent.onEventValue(context, "Doc_Unkeep_Count", analyticsParams, 1);
                StatService.onEvent(context, "Doc_Unkeep_Count", activity.doctor.name + activity.doctor.id);

                clickCount++;

                Intent intent = new Intent();
                intent.setAction("data_remove_action");
                intent.putExtra("intent_click_num_key", clickCount);

                if (!StringUtils2.isNullOrEmpty(activity.doctor._type)) {
                    intent.putExtra("intent_entity_key", activity.doctor._type);
                } else {
                    intent.putExtra("intent_entity_key", "Doctor");
                }

                intent.putExtra("intent_json_key", new Gson().toJson(activity.doctor));

                context.sendBroadcast(intent);

                ToastUtils.showSuccessToast(context, context.getResources().getString(R.string
                        .hos_and_doc_detail_favorite_remove_success));
            }
        });
    }

    /**
     * Only the favorite flag is read, so the icon is only as current as the last status load or
     * successful change.
     */
    protected void updateFavoriteIcon() {
        if (this.favorited) {
            navigationBar.setRightIcon(R.drawable.favorite);
        } else {
            navigationBar.setRightIcon(R.drawable.not_favorite);
        }
    }

    /**
     * Carries only "doctor" set to the doctor's id. With no doctor loaded it returns empty params.
     */
    protected RequestParams buildFavoriteParams() {
        RequestParams requestParams = new RequestParams();
        if (doctor != null) {
            requestParams.put("doctor", doctor.id);
        }
        return requestParams;
    }

    /**
     * On success it stores the doctor and logs view events. It then applies the intent's
     * hospitalId, queries favorite state through loadDataOnce and renders the cell. On error it
     * only hides the spinner and leaves the page empty.
     */
    public void loadDoctorDetail() {
        final DoctorDetailActivity activity = this;
        new ApiRequest("/doctors/:id", doctorId, new HttpResponseHandler<YGDoctor>() {

            @Override
            public void handleData(YGDoctor data) {
                activity.doctor = data;
                activity.analyticsParams.clear();
                activity.analyticsParams.put("DoctorID", activity.doctor.id);
                activity.analyticsParams.put("name", activity.doctor.name);
                activity.analyticsParams.put("Doc_Count", CityManager.getInstance().getSelectedCity().name
                        + "_" + activity.doctor.name + activity.doctor.id);
                MobclickAgent.onEventValue(context, "Doc_Count", activity.analyticsParams, 1);

                // Unlike trackDoctorView, this page-view label carries no city prefix, just
                // "name_id".
                activity.analyticsParams.put("Doctor_Detail_PV", activity.doctor.name + "_" + activity.doctor.id);
                MobclickAgent.onEventValue(context, "Doctor_Detail_PV", activity.analyticsParams, 1);

                StatService.onEvent(context, "Doc_Count", CityManager.getInstance().getSelectedCity().name
                        + "_" + activity.doctor.name + activity.doctor.id);
                StatService.onEvent(context, "Doctor_Detail_PV", activity.doctor.name + "_" + activity.doctor.id);

                // A non-empty hospital id from the intent overrides whatever hospitalID the server
                // returned.
                if (!StringUtils2.isNullOrEmpty(hospitalId)) {
                    activity.doctor.hospitalID = hospitalId;
                }

                // loadDataOnce returns without setting loading while doctor is null. Any earlier
                // call from onResume therefore does not block this one.
                loadDataOnce();

                activity.addDetailView();
            }

            @Override
            public void onErrorResponse(s error) {
                super.onErrorResponse(error);
                activity.dismissLoading();
            }
        });
    }

    /**
     * Each call inflates and appends another detail view; it does not replace an existing one. It
     * also creates a new cell, which updateTitleBarAlpha then reads.
     */
    private void addDetailView() {
        View detailView = View.inflate(context, R.layout.c_doctor_detail, null);
        detailCell = new DoctorDetailCell(context);
        detailCell.bind(doctor, detailView);
        detailContainer.addView(detailView);
        dismissLoading();
    }

    /**
     * Replaces the first comment whose id matches, at the same index, then has the cell reload its
     * comments. With no doctor, an empty list or no match, nothing changes.
     */
    private void replaceComment(YGComment comment) {
        if (doctor != null && doctor.comments != null && doctor.comments.size() > 0) {

            for (int i = 0; i < doctor.comments.size(); i++) {
                if (doctor.comments.get(i).id.equals(comment.id)) {
                    doctor.comments.remove(i);
                    doctor.comments.add(i, comment);
                    detailCell.loadComments();
                    return;
                }
            }
        }
    }

    /**
     * Only logged-in users proceed; guests go to login. A user with a bound phone sees the star
     * dialog once a doctor is loaded. A user without one gets the bind-phone prompt. With a phone
     * but no doctor, the tap does nothing.
     */
    public void onScoreClick() {
        if (loadCurrentUser()) {
            if (hasPhoneNumber() && doctor != null) {
                final DoctorDetailActivity activity = this;
                DialogHelper.showCommentStarsDialog(context, true, doctor.avatar, doctor.gender, getString(R.string
                        .hos_and_doc_detail_score), new DialogHelper.CommentListener() {

                    @Override
                    public void onCommentSubmitted(float star, String phoneNumber, String desc) {
                        // The float rating is truncated toward zero, so 4.5 stars are sent as 4.
                        activity.submitReview((int) star, phoneNumber, desc);
                    }

                    @Override
                    public void setInputView(View inputView) {
                        // Hides the keyboard for the input view the dialog hands over.
                        KeyboardUtils.hideKeyboard(activity.context, inputView, true);
                    }
                });
            } else if (!hasPhoneNumber()) {
                showBindPhoneDialog();
            }
        } else {
            navigateToLogin();
        }
    }

    /**
     * 显示绑定手机对话框
     */
    private void showBindPhoneDialog() {
        // Only action 1 opens BindPhoneNumberActivity, with "isApplyCard" set to false; other
        // actions do nothing here.
        final DoctorDetailActivity activity = this;
        DialogHelper.showCommonDialog(context, null, context.getResources().getString(R.string
                .schedule_comment_bind_phone_dialog), true, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {

                switch (action) {
                    case 1:
                        // 跳转到到绑定手机页
                        Intent intent = new Intent(activity.context, BindPhoneNumberActivity.class);
                        intent.putExtra("isApplyCard", false);
                        activity.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * The review event is logged even when offline. Empty phone and description fields are left
     * out, so rating 4 with no text sends only doctor and doctorStar=4. Success shows a toast and
     * reloads the doctor.
     */
    protected void submitReview(int rating, String phoneNumber, String desc) {

        analyticsParams.clear();
        analyticsParams.put("DoctorID", doctor.id);
        analyticsParams.put("name", doctor.name);
        MobclickAgent.onEvent(context, "Review_Doc", analyticsParams);

        StatService.onEvent(context, "Doc_Detail", "点评");

        if (PermissionUtils.checkOnlineOrWarn()) {
            RequestParams params = new RequestParams();
            params.put("doctor", doctor.id);
            params.put("doctorStar", rating);
            if (!StringUtils2.isNullOrEmpty(phoneNumber)) {
                params.put("phoneNumber", phoneNumber);
            }
            if (!StringUtils2.isNullOrEmpty(desc)) {
                params.put("doctorDesc", desc);
            }

            final DoctorDetailActivity activity = this;
            // The params are passed both as they are and as their object map.
            new ApiRequest3("/comments", params, params.toObjectMap(), new HttpResponseHandler() {

                @Override
                public void handleData(Object data) {
                    ToastUtils.showSuccessToast(context, context.getResources().getString(R.string
                            .hos_and_doc_detail_score_success));
                    activity.refreshDoctor();
                }
            });
        }
    }

    /**
     * Refetches by the current doctor's id, replaces the doctor, broadcasts "data_refresh_action"
     * with its type and JSON so other screens can update, and then refreshes the cell.
     */
    public void refreshDoctor() {
        final DoctorDetailActivity activity = this;
        new ApiRequest("/doctors/:id", doctor.id, new HttpResponseHandler<YGDoctor>() {

            @Override
            public void handleData(YGDoctor data) {
                // 将最新的评论替换已有的评论
                activity.doctor = data;

                Intent intent = new Intent();
                intent.setAction("data_refresh_action");
                if (!StringUtils2.isNullOrEmpty(activity.doctor._type)) {
                    intent.putExtra("intent_entity_key", activity.doctor._type);
                } else {
                    intent.putExtra("intent_entity_key", "Doctor");
                }
                intent.putExtra("intent_json_key", new Gson().toJson(activity.doctor));
                context.sendBroadcast(intent);

                activity.detailCell.refresh();
            }
        });
    }

    /**
     * Reads the current user's phone number. Callers reach this only after loadCurrentUser has
     * returned true.
     */
    private boolean hasPhoneNumber() {
        return !StringUtils2.isNullOrEmpty(ValmevexApplication.getInstance().getCurrentUser().phoneNumber);
    }

    /**
     * True when there is no doctor, no comment list, or an empty list.
     */
    private boolean hasNoComments() {
        return doctor == null || doctor.comments == null || doctor.comments.size() < 1;
    }

    @Override
    protected void onResume() {

        // Resetting loading before the rest of the resume work lets this resume query favorite
        // state once more.
        loading = false;
        super.onResume();

        // A pending phone appointment is booked only if the department doctor parsed. The flag is
        // cleared either way, so a failed parse is not retried.
        if (needsRefresh) {
            parseAppointmentData();
            if (departmentDoctor != null) {
                handleAppointment();
            }
            needsRefresh = false;
        }

        // Runs after any booking step; it does nothing while the doctor has not loaded yet.
        loadDataOnce();
    }

    /**
     * Clears all three entities first so nothing from an earlier broadcast carries over. They are
     * parsed in order, and the first failure leaves the later ones null. For example, if the
     * department JSON fails, departmentDoctor is still set and booking goes ahead, but
     * recordAppointment returns early.
     */
    private void parseAppointmentData() {
        try {
            this.departmentDoctor = null;
            this.department = null;
            this.hospital = null;

            JSONObject departmentDoctorJson = new JSONObject(doctorJson);
            this.departmentDoctor = JsonEntityMapper.jsonToEntity(departmentDoctorJson, YGDepartmentDoctor.class);
            this.departmentDoctor.appointmentType = "PHONE";

            JSONObject departmentJson = new JSONObject(this.departmentJson);
            this.department = JsonEntityMapper.jsonToEntity(departmentJson, YGDepartment.class);
            this.department.appointmentType = "PHONE";

            JSONObject hospitalJson = new JSONObject(this.hospitalJson);
            this.hospital = JsonEntityMapper.jsonToEntity(hospitalJson, YGHospital.class);
            this.hospital.appointmentType = "PHONE";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Books as the logged-in user with kind "DOCTOR", the parsed appointmentType and the
     * department doctor's id. A successful reply opens the result dialog.
     */
    private void requestAppointment() {
        final DoctorDetailActivity activity = this;
        AppointmentApi.createAppointment("DOCTOR", departmentDoctor.appointmentType,
                this.departmentDoctor.id, new HttpResponseHandler<YGUserAppointment>() {

                    @Override
                    public void handleData(YGUserAppointment data) {
                        activity.showAppointment(data);
                    }
                });
    }

    /**
     * The guest variant passes the token ahead of the same booking arguments. Its error handler
     * only defers to the default handling.
     */
    private void requestAppointmentWithToken(String token) {
        final DoctorDetailActivity activity = this;
        AppointmentApi.createAppointmentWithToken(token, "DOCTOR", departmentDoctor
                .appointmentType, this.departmentDoctor.id, new HttpResponseHandler<YGUserAppointment>() {

            @Override
            public void handleData(YGUserAppointment data) {
                activity.showAppointment(data);
            }

            @Override
            public void onErrorResponse(s error) {
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * Action 0 logs a failed booking and opens AppointmentFailureActivity with the appointment id.
     * Action 1 logs success, opens ReservationConfirmPhoneActivity with a bundle built from the
     * appointment, and records where the booking came from.
     */
    private void showAppointment(final YGUserAppointment appointment) {
        DialogHelper.showAppointmentDialog(this, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {
                switch (action) {
                    case 0:

                        analyticsParams.clear();
                        analyticsParams.put("Result_Book", "fail");
                        MobclickAgent.onEvent(context, "Result_Book", analyticsParams);

                        StatService.onEvent(context, "Doc_Detail", "失败预约");
                        AppointmentFailureActivity.start(DoctorDetailActivity.this.context, appointment.id);
                        break;
                    case 1:

                        analyticsParams.clear();
                        analyticsParams.put("Result_Book", "success");
                        MobclickAgent.onEvent(context, "Result_Book", analyticsParams);

                        StatService.onEvent(context, "Doc_Detail", "成功预约");

                        // 显示想要哪家医院电话确认的界面
                        Bundle bundle = ReservationConfirmPhoneActivity.buildArguments(DoctorDetailActivity.this
                                .context, appointment);
                        ReservationConfirmPhoneActivity.launch(DoctorDetailActivity.this.context, bundle);

                        trackAppointmentSource();
                        break;
                }
            }
        });
    }

    /**
     * Returns early if it has already run this resume or no doctor is loaded. A logged-in user's
     * favorite state is queried, while a guest just gets the icon for the current flag, which
     * starts false. loading stays true even when the query is skipped for being offline.
     */
    protected void loadDataOnce() {

        if (loading) {
            return;
        }

        if (doctor == null) {
            return;
        }

        loading = true;
        if (loadCurrentUser()) {
            requestFavoriteStatus();
        } else {
            updateFavoriteIcon();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * && binds tighter than ||, so fromWebView alone is enough to open MainActivity, while type
     * must be non-empty and equal notificationType. Otherwise a pending splash-ad jump is resumed.
     * The activity finishes in every case.
     */
    @Override
    public void onBackPressed() {

        // 如果type进推送页，先回到MainActivity
        if (!StringUtils2.isNullOrEmpty(type) && StringKeys.notificationType.equals(type) || fromWebView) {
            Intent intent = new Intent(DoctorDetailActivity.this, MainActivity.class);
            startActivity(intent);
        } else {
            if (SplashManager.getInstance().isHasGoAds()) {
                SplashManager.getInstance().resumeJump(context);
            }
        }
        super.onBackPressed();
    }

    /**
     * Both receivers are unregistered and nulled; the null checks keep a repeated call from
     * unregistering twice.
     */
    @Override
    protected void onDestroy() {
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
        phoneStateReceiver = null;

        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
        }
        dataReceiver = null;

        super.onDestroy();
    }

    /**
     * Maps the application's latest active id to an event label; ids from 0 to 15 each have one.
     * Any other id leaves the label empty, and no event is sent.
     */
    private void trackAppointmentSource() {
        String actionName = "";
        int activityId = ValmevexApplication.getInstance().getLatestActiveId();
        switch (activityId) {
            case 0:
                actionName = "首页科室预约";
                break;
            case 1:
                actionName = "首页症状预约";
                break;
            case 2:
                actionName = "更多热搜医生预约";
                break;
            case 3:
                actionName = "首页直接预约";
                break;
            case 4:
                actionName = "首页热搜医生预约";
                break;
            case 5:
                actionName = "首页热搜医院预约";
                break;
            case 6:
                actionName = "更多热搜医院预约";
                break;
            case 7:
                actionName = "禾木卡点击医院预约";
                break;
            case 8:
                actionName = "从收藏医生预约";
                break;
            case 9:
                actionName = "从收藏医院预约";
                break;
            case 10:
                actionName = "从搜索医生预约";
                break;
            case 11:
                actionName = "从搜索医院预约";
                break;
            case 12:
                actionName = "从搜索科室预约";
                break;
            case 13:
                actionName = "从分享医生预约";
                break;
            case 14:
                actionName = "从分享医院预约";
                break;
            case 15:
                actionName = "保险详情";
                break;
            default:
                break;
        }

        if (!StringUtils2.isNullOrEmpty(actionName)) {
            StatService.onEvent(context, "Appointment_Success", actionName);
            analyticsParams.clear();
            analyticsParams.put("Appointment_Success", actionName);
            MobclickAgent.onEventValue(context, "Appointment_Success", analyticsParams, 1);
        }
    }

    /**
     * handle appointment procedure
     */
    private void handleAppointment() {

        // A guest on API 23 or above without READ_PHONE_STATE gets a permission request under code
        // 4097, which onRequestPermissionsResult continues. Other guests book at once with the
        // device id as token. A logged-in user books through requestAppointment.
        if (!loadCurrentUser()) {
            // 1.guest Appointment
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasAllPermissions(this,
                    requiredPermissions)) { // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                requestPermissions(requiredPermissions, 4097);
            } else {
                requestAppointmentWithToken(DeviceUtils.getDeviceId());
            }
        } else {
            // 1.normal user appointment
            requestAppointment();
        }
    }

    /**
     * For code 4097, full permission books the guest appointment. Otherwise it shows the
     * permission explanation and records the appointment without booking. Every code is then
     * passed on to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = PermissionUtil.allGranted(grantResults); // 用户是否已经全部授权

        switch (requestCode) {
            case 4097:

                if (granted) {
                    requestAppointmentWithToken(DeviceUtils.getDeviceId());
                } else {
                    showPermissionDialog(permissions, getString(R.string
                            .permission_request_create_appointment_info), true);

                    recordAppointment();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Needs both hospital and department from parseAppointmentData and returns early without them.
     * It sends their ids with doctorId and ignores the reply.
     */
    private void recordAppointment() {
        if (hospital == null || department == null) {
            return;
        }
        AppointmentApi.recordAppointment(hospital.id, department.id, doctorId, new HttpResponseHandler() {
            @Override
            public void handleData(Object data) {

            }
        });
    }

    /**
     * Builds the guide for this activity and lets MissionUi show it under the bar's height.
     */
    private void showDoctorDetailGuide() {
        DoctorDetailGuide guide = new DoctorDetailGuide(this);
        MissionUi.showMissionGuideDialog(context, (int) context.getResources().getDimension(R.dimen.nav_bar_height),
                guide);
    }
}
