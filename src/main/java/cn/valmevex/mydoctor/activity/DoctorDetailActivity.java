/*
 * Displays one doctor's details and reports view and appointment events to two analytics SDKs.
 * onCreate sets up a title bar with a share button, finds the container and reads the doctor id,
 * source and web-view flag from the intent. It then either builds the detail cell at once from a
 * doctor that already has comments, or requests the doctor from the "/doctors/:id" endpoint. Two
 * broadcast receivers, created with the instance, are registered for hang-up and data-refresh
 * actions and unregistered in onDestroy. When needsReload is set, the next onResume rebuilds a
 * schedule, department and hospital from stored JSON and shows an appointment dialog.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cell.DoctorDetailCell;
import cn.valmevex.mydoctor.constants.ActivityType;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DoctorCell;
import cn.valmevex.mydoctor.framework.JsonMapper;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGSchedule;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.receiver.PhoneStateReceiver;
import cn.valmevex.mydoctor.utils.UserManager;
import cn.valmevex.mydoctor.view.widget.AlertDialogHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class DoctorDetailActivity extends BaseActivity {
    LinearLayout container;
    YGDoctor doctor;
    /**
     * Set from the "id" extra, or from doctor.id before re-requesting a doctor that has no
     * comments; requestDoctor sends it as the ":id" path value.
     */
    public String doctorId;
    DoctorCell<YGDoctor> detailCell;
    long startTime = 0;
    HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Checked in onResume: when true, the appointment dialog is shown and the flag is cleared.
     */
    boolean needsReload = false;
    public String source;
    /**
     * Together with departmentJson and hospitalJson, holds the JSON text that
     * showAppointmentDialog parses; if any of the three is not a valid JSON object, the dialog is
     * skipped.
     */
    String scheduleJson = "";
    int selectedIndex = -1;
    Date appointmentDate = null;
    String departmentJson = "";
    String hospitalJson = "";

    /**
     * Read from the "isWebViewKey" extra; when true, back opens MainActivity whatever the source
     * is.
     */
    private boolean fromWebView = false;
    public PhoneStateReceiver phoneStateReceiver;
    public DataReceiver dataReceiver;

    {
        // The receivers are built in an instance initializer, so they exist before onCreate
        // registers them.
        phoneStateReceiver = new DoctorDetailPhoneStateReceiver(this);
        dataReceiver = new DoctorDetailDataReceiver(this);
    }

    @Override
    protected int getLayoutId() {
        return 2130903063;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the container must be found before a detail cell can be added to it,
        // and the extras must be read before initDoctorDetail checks doctorId.
        initPage();

        initViews();

        readIntentExtras();

        initDoctorDetail();
        registerReceivers();
    }

    private void registerReceivers() {
        // 注册广播接收者
        IntentFilter phoneFilter = new IntentFilter();
        // For ordered broadcasts of these custom actions, maximum priority places these receivers
        // first.
        phoneFilter.setPriority(Integer.MAX_VALUE);
        phoneFilter.addAction("phone_hang_up_action");
        registerReceiver(phoneStateReceiver, phoneFilter);
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.setPriority(Integer.MAX_VALUE);
        dataFilter.addAction("data_refresh_action");
        registerReceiver(dataReceiver, dataFilter);
    }

    private void initPage() {
        initTitle();
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(2131035021));
        navigationBar.showShareButton();
        navigationBar.setShareClickListener(new TitleBarClickListener(this));
    }

    protected void initViews() {
        container = (LinearLayout) findViewById(2131493003);
    }

    private void initDoctorDetail() {
        // There are four outcomes. A doctor with no comments is fetched again by its id, and a
        // doctor with comments is shown at once. With no doctor, the id extra is requested, and
        // with neither, loading is simply hidden.
        if (doctor != null) {
            if (hasNoComments()) {
                doctorId = doctor.id;
                requestDoctor();
            } else {
                addDoctorCell();
                eventParams.clear();
                eventParams.put("DoctorID", doctor.id);
                eventParams.put("name", doctor.name);
                // eventParams is not cleared between the two MobclickAgent calls, so the
                // Doctor_Detail_PV event carries all four keys. For user name "u", doctor name "d"
                // and id "7", Doc_Count gets "u_d7", while Doctor_Detail_PV and both StatService
                // events get "u_d_7".
                eventParams.put("Doc_Count", UserManager.getCurrentUser().name + "_" + doctor.name + doctor.id);
                MobclickAgent.onEventValue(context, "Doc_Count", eventParams, 1);
                eventParams.put("Doctor_Detail_PV", UserManager.getCurrentUser().name + "_" + doctor.name + "_" + doctor.id);
                MobclickAgent.onEventValue(context, "Doctor_Detail_PV", eventParams, 1);
                StatService.onEvent(context, "Doc_Count", UserManager.getCurrentUser().name + "_" + doctor.name + "_" + doctor.id);
                StatService.onEvent(context, "Doctor_Detail_PV", UserManager.getCurrentUser().name + "_" + doctor.name + "_" + doctor.id);
            }
        } else if (!TextUtils.isEmpty(doctorId)) {
            requestDoctor();
        } else {
            hideLoading();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            doctorId = intent.getStringExtra("id");
            source = intent.getStringExtra("type");

            fromWebView = intent.getBooleanExtra("isWebViewKey", false);
        }
    }

    public void requestDoctor() {
        // The response is handled by DoctorDetailRequestCallback, which is given this activity.
        new ApiRequest2("/doctors/:id", doctorId, new DoctorDetailRequestCallback(this));
    }

    final void addDoctorCell() {
        // Needs doctor set and container found; the bound view is appended to the container and
        // only then is the loading indicator hidden.
        View view = View.inflate(context, 2130903153, null);
        detailCell = new DoctorDetailCell(context);
        detailCell.bind(doctor, view);
        container.addView(view);
        hideLoading();
    }

    private void updateComment(YGComment comment) {
        if (doctor == null || doctor.comments == null || doctor.comments.size() <= 0) {
            return;
        }
        // Replaces the first stored comment whose id matches, at the same index so the order is
        // kept, then refreshes the cell; if no id matches, nothing changes.
        for (int i = 0; i < doctor.comments.size(); i++) {
            if (((YGComment) doctor.comments.get(i)).id.equals(comment.id)) {
                doctor.comments.remove(i);
                doctor.comments.add(i, comment);
                detailCell.refresh();
                break;
            }
        }
    }

    private boolean hasNoComments() {
        // True when there is no doctor, no comment list, or an empty list.
        boolean empty = true;
        if (doctor != null) {
            if (doctor.comments != null && doctor.comments.size() >= 1) {
                empty = false;
            }
        }
        return empty;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("DoctorDetailActivity");
        StatService.onPageStart(this, context.getResources().getString(2131035021));

        if (needsReload) {
            showAppointmentDialog();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("DoctorDetailActivity");
        StatService.onPageEnd(this, context.getResources().getString(2131035021));
    }

    @Override
    public void onBackPressed() {
        // MainActivity is opened when the source extra is ActivityType.BACK_TO_MAIN or the screen
        // came from a web view; the normal back handling runs in every case.
        if ((!TextUtils.isEmpty(source) && ActivityType.BACK_TO_MAIN.equals(source)) || fromWebView) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only while still present and is then nulled, so a repeated
        // pass does not unregister it twice.
        if (phoneStateReceiver != null)
            unregisterReceiver(phoneStateReceiver);
        phoneStateReceiver = null;
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
        }
        dataReceiver = null;
        super.onDestroy();
    }

    public void showAppointmentDialog() {
        try {
            // The flag is cleared before parsing, so a parse failure does not bring the dialog
            // back on every resume.
            needsReload = false;
            YGSchedule schedule = (YGSchedule) JsonMapper.parse(new JSONObject(scheduleJson), YGSchedule.class);
            JSONObject departObject = new JSONObject(departmentJson);
            JSONObject hospitalObject = new JSONObject(hospitalJson);
            YGDepartment department = (YGDepartment) JsonMapper.parse(departObject, YGDepartment.class);
            YGHospital hospital = (YGHospital) JsonMapper.parse(hospitalObject, YGHospital.class);
            String empty = "";
            // The parsed department, hospital and schedule go to AppointmentDialogListener
            // together with this activity.
            AlertDialogHelper.show(this, empty, getResources().getString(2131035129),
                    getResources().getString(2131035127),
                    getResources().getString(2131035128), true,
                    new AppointmentDialogListener(this, department, hospital, schedule));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预约成功相应的统计。
     */
    final void trackAppointmentSuccess() {
        // Maps the appointment source stored in the application, 0 to 15, to a fixed event label,
        // so 10 gives "从搜索医生预约". Any other value leaves the label empty and no event is sent.
        ValmevexApplication application = ValmevexApplication.getInstance();
        int position = application.getAppointmentSource();
        String eventId = "";
        switch (position) {
            case 0:
                eventId = "首页科室预约";
                break;
            case 1:
                eventId = "首页症状预约";
                break;
            case 2:
                eventId = "更多热搜医生预约";
                break;
            case 3:
                eventId = "首页直接预约";
                break;
            case 4:
                eventId = "首页热搜医生预约";
                break;
            case 5:
                eventId = "首页热搜医院预约";
                break;
            case 6:
                eventId = "更多热搜医院预约";
                break;
            case 7:
                eventId = "青禾卡点击医院预约";
                break;
            case 8:
                eventId = "从收藏医生预约";
                break;
            case 9:
                eventId = "从收藏医院预约";
                break;
            case 10:
                eventId = "从搜索医生预约";
                break;
            case 11:
                eventId = "从搜索医院预约";
                break;
            case 12:
                eventId = "从搜索科室预约";
                break;
            case 13:
                eventId = "从分享医生预约";
                break;
            case 14:
                eventId = "从分享医院预约";
                break;
            case 15:
                eventId = "保险详情";
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            StatService.onEvent(context, "Appointment_Success", eventId);
            // The map is cleared first, so only the Appointment_Success key from this call is
            // reported.
            eventParams.clear();
            eventParams.put("Appointment_Success", eventId);
            MobclickAgent.onEventValue(context, "Appointment_Success", eventParams, 1);
        }
    }
}
