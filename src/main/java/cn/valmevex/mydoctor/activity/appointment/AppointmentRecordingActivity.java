/*
 * Lets a user fill in a manual appointment, or view and edit an existing one, by picking a
 * hospital, then a department, then a doctor, and then a date, period, patient and consent. The
 * launch extras choose create mode or retrieve mode, and retrieve mode first fetches the
 * appointment by id. State objects, which share this activity and swap in through setCurrentState,
 * redraw the screen and call back into its public popup, picker and submit methods. Picking a
 * hospital clears the department and doctor and reloads the departments; picking a department
 * clears the doctor and reloads the doctors. On submit, the checks run in a fixed order, then the
 * server is called and EventBus events are posted so other screens can refresh.
 */
package cn.valmevex.mydoctor.activity.appointment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.state.BaseAppointmentState;
import cn.valmevex.mydoctor.activity.appointment.state.CancelableAppointmentState;
import cn.valmevex.mydoctor.activity.appointment.state.NewAppointmentState;
import cn.valmevex.mydoctor.activity.appointment.state.UpdateAppointmentState;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.adapter.recommend.HospitalSelectAdapter;
import cn.valmevex.mydoctor.adapter.select.DepartmentAdapter;
import cn.valmevex.mydoctor.adapter.select.DoctorAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.booking.AppointmentHolder;
import cn.valmevex.mydoctor.fragment.NavigationBar;
import cn.valmevex.mydoctor.framework.BaseHttpRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.LocationUtil;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.utils.analytics.TimeChooseUtils;
import cn.valmevex.mydoctor.utils.hospital.DoctorApi;
import cn.valmevex.mydoctor.utils.hospital.HospitalApi;
import cn.valmevex.mydoctor.utils.init.ApplicationInitChecker;
import cn.valmevex.mydoctor.view.buiness.ShowAppointmentNoticeView;
import cn.valmevex.mydoctor.view.buiness.ShowPatientView;
import cn.valmevex.mydoctor.view.buiness.ShowTreatmentInstructionsView;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.SingleListPopup;

import com.baidu.mapapi.SDKInitializer;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the selection state for a single appointment screen, plus the three lazily built states
 * that render it. The hospital, department and doctor lists are each filled in place by their
 * loaders and shown through one SingleListPopup per level.
 */
public class AppointmentRecordingActivity extends BaseEaseMobActivity {
    /**
     * The same single-permission array is used both to check and to request fine location before
     * the map opens.
     */
    private static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};



    /**
     * 是否已勾选预约须知
     */
    private boolean consentChecked;
    /**
     * Reads the locally stored hospital list off the main thread and copies it into the activity's
     * hospital list. It keeps only a weak reference, so an activity that has gone away is not kept
     * alive, and its result is then dropped.
     */
    private static class LoadHospitalsTask extends AsyncTask<Void, Integer, List<YGHospital>> {
        /**
         * Cleared by the garbage collector once the activity is unreachable; applyHospitals checks
         * for that case before touching any views.
         */
        private WeakReference<AppointmentRecordingActivity> activityRef;

        public LoadHospitalsTask(AppointmentRecordingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<YGHospital> doInBackground(Void... params) {
            return fetchHospitals(params);
        }

        /**
         * Runs on the background thread, so it only reads data from StaticDataLoader2 and must not
         * touch views.
         */
        protected List<YGHospital> fetchHospitals(Void... voids) {
            return StaticDataLoader2.getInstance().getLocalHospitals();
        }

        /**
         * Runs on the main thread after the load ends, so it can safely update the adapter.
         */
        @Override
        protected void onPostExecute(List<YGHospital> hospitals) {
            applyHospitals(hospitals);

            super.onPostExecute(hospitals);
        }

        /**
         * Replaces the activity's hospital list contents in place, so the list object passed to
         * the adapter's constructor is the one that gets updated. A null or empty result leaves
         * the list empty.
         */
        protected void applyHospitals(List<YGHospital> hospitals) {
            AppointmentRecordingActivity activity = null;

            if (activityRef != null) {
                activity = activityRef.get();
            }

            // A null activity means it has already been collected, and then nothing is updated.
            if (activity != null) {
                if (hospitals != null && hospitals.size() > 0) {
                    activity.hospitals.clear();
                    activity.hospitals.addAll(hospitals);
                } else {
                    activity.hospitals.clear();
                }

                // Depends on hospitalAdapter having been assigned; initHospitalAdapter assigns it
                // right after starting this task.
                activity.hospitalAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 是否选择了时间
     */
    private boolean timeSelected;

    /*--------------------------------------------------------------------------------------------*/

    public BaseAppointmentState createState;
    /**
     * The state objects are created only when first needed, by the ensure or get methods, and each
     * is given this activity. currentState is whichever one last drew the screen.
     */
    public BaseAppointmentState retrieveState;
    public BaseAppointmentState cancelableState;

    public BaseAppointmentState currentState;

    public TextView timeEditView;
    public TextView timeShowView;
    public TextView departmentNameView;
    public TextView doctorTitleView;
    public TextView departmentTitleView;
    public TextView doctorNameView;
    public TextView doctorNameEditView;
    public TextView hospitalNameView;
    public TextView hospitalNameEditView;
    public TextView doctorTitleInfoView;
    public TextView departmentNameEditView;
    public LinearLayout timeEditLayout;

    public View hospitalDividerView;
    public View departmentDividerView;
    public View doctorDividerView;

    public Button submitButton;
    public ImageView hospitalMapView;
    public ShowPatientView patientView;
    public ShowTreatmentInstructionsView treatmentView;
    public ShowAppointmentNoticeView noticeView;

    private BaseHttpRequest hospitalRequest;

    /**
     * Set only by onDateSelected and sent as the appointment date. When it is null the date picker
     * opens on today.
     */
    public Date appointmentDate;
    /**
     * A period code from the date dialog; it is passed to TimeChooseUtils for display and to the
     * create and edit APIs.
     */
    public int timeMode;
    /**
     * Taken from the launch extras. A missing or empty value falls back to create mode.
     */
    public String transferType;
    public String appointmentId;

    /**
     * Filled only in retrieve mode, by loadAppointment or after a successful edit. submitUpdate
     * and the map methods read its id and hospital.
     */
    public YGUserAppointment appointment;

    /**
     * These are the current picks. Each is cleared when its parent level changes, so a doctor is
     * never kept across a change of department or hospital.
     */
    public YGHospital selectedHospital;
    public YGDepartment selectedDepartment;
    public YGDoctor selectedDoctor;
    /**
     * Rebuilt by checkRegisterTarget on every validation. It holds either nothing or a register
     * type (DOCTOR, DEPARTMENT or HOSPITAL) together with the matching id.
     */
    private Map<String, String> registerParams;

    /**
     * These lists are created by the init adapter methods and then only cleared and refilled, so
     * their adapters always see the same objects.
     */
    List<YGHospital> hospitals;
    List<YGDepartment> departments;
    List<YGDoctor> doctors;

    SingleListPopup hospitalPopup;
    HospitalSelectAdapter hospitalAdapter;

    /**
     * True only when the user picked the level through its popup (markChanged true). A restore
     * passes false, and that keeps the level out of the register target.
     */
    private boolean hospitalChanged = false;
    private boolean departmentChanged = false;
    private boolean doctorChanged = false;

    /**
     * Kept so that an unfinished department or doctor request can be cancelled before a new one
     * starts.
     */
    private BaseHttpRequest departmentRequest;
    DepartmentAdapter departmentAdapter;
    SingleListPopup departmentPopup;

    private BaseHttpRequest doctorRequest;
    DoctorAdapter doctorAdapter;
    SingleListPopup doctorPopup;

    private YGPatient patient;

    public ImageView timeArrowView;

    /**
     * Opens the screen empty, in create mode.
     */
    public static void startCreate(Context context) {
        Bundle b = new Bundle();
        b.putString("data_transfer_key_type", "class_state_create");

        start(context, b);
    }

    /**
     * Opens the screen in retrieve mode for the given appointment id; an empty id closes the
     * screen at once.
     */
    public static void startWithId(Context context, String id) {
        Bundle b = new Bundle();
        b.putString("data_transfer_key_type", "class_state_retrieve");
        b.putString("data_transfer_key_id", id);

        start(context, b);
    }

    /**
     * Checks whether the app has been initialized. If it has, the activity is launched with the
     * given extras. If not, LoginActivity is started with the same extras plus this class name
     * under key_target_key. Note that the bundle passed in is modified in that second branch.
     */
    public static void start(Context context, Bundle bundle) {
        boolean isLoginEnable = ApplicationInitChecker.getInstance().isAppInitialized();
        if (isLoginEnable) {
            Intent intent = new Intent(context, AppointmentRecordingActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            bundle.putString("key_target_key", AppointmentRecordingActivity.class.getName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_appointment_recording;
    }

    /*-------------------------------------------初始化Views*/
    @Override
    protected void initViews() {
        super.initViews();

        navigationBar.showLeftArrow();
    }

    /*-------------------------------------------初始化数据*/
    @Override
    protected void initData() {
        super.initData();

        /*1>.查找控件*/
        hospitalNameView = (TextView) findViewById(R.id.tv_appointment_info_hospital_name);
        hospitalNameEditView = (TextView) findViewById(R.id.tv_appointment_info_hospital_name_edit);
        hospitalMapView = (ImageView) findViewById(R.id.iv_appointment_info_hospital_map);
        hospitalDividerView = findViewById(R.id.v_appointment_info_title_hospital_divider);

        departmentTitleView = (TextView) findViewById(R.id.tv_appointment_info_department_title_info);
        departmentNameView = (TextView) findViewById(R.id.tv_appointment_info_department_name);
        departmentNameEditView = (TextView) findViewById(R.id.tv_appointment_info_department_name_edit);
        departmentDividerView = findViewById(R.id.v_appointment_info_title_department_divider);

        doctorTitleInfoView = (TextView) findViewById(R.id.tv_appointment_info_doctor_title_info);
        doctorNameView = (TextView) findViewById(R.id.tv_appointment_info_doctor_name);
        doctorTitleView = (TextView) findViewById(R.id.tv_appointment_info_doctor_title);
        doctorNameEditView = (TextView) findViewById(R.id.tv_appointment_info_doctor_name_edit);
        doctorDividerView = findViewById(R.id.v_appointment_info_title_doctor_divider);
        timeShowView = (TextView) findViewById(R.id.tv_appointment_info_time_show);
        timeEditView = (TextView) findViewById(R.id.tv_appointment_info_time_edit);
        timeEditLayout = (LinearLayout) findViewById(R.id.ll_appointment_info_time_edit);
        timeArrowView = (ImageView) findViewById(R.id.iv_appointment_info_time_arrow);

        ((TextView) findViewById(R.id.tv_customer_service)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactCustomerService();
            }
        });

        submitButton = (Button) findViewById(R.id.btn_appointment_recording);

        /*就诊人视图*/
        patientView = (ShowPatientView) findViewById(R.id.spv_patient_info);
        treatmentView = (ShowTreatmentInstructionsView) findViewById(R.id.stiv_treatment_instructions);
        noticeView = (ShowAppointmentNoticeView) findViewById(R.id.sanv_appointment_notice);
    }

    /*-------------------------------------------初始化事件*/
    @Override
    protected void initListeners() {
        super.initListeners();

        // The order matters: the login callback is registered before loginEaseMob is called, and
        // the intent is handled last, which is the step that picks a state and draws the screen.
        initLoginCallback();

        /*1>.登录环信*/
        loginEaseMob();

        /*2>.处理Intent*/
        handleIntent();
    }

    /*------------------------------------------------------------------------------*/

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            transferType = intent.getStringExtra("data_transfer_key_type");
            // A null or empty type is treated as create. Any other unknown value reaches the empty
            // default branch, leaving currentState null.
            if (StringUtils2.isNullOrEmpty(transferType)) {
                transferType = "class_state_create";
            }

            switch (transferType) {
                case "class_state_create":
                    enterCreateMode();

                    break;
                case "class_state_retrieve":
                    appointmentId = intent.getStringExtra("data_transfer_key_id");

                    loadAppointment();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the create title, builds the create state if needed, makes it current and lets it draw
     * the screen.
     */
    private void enterCreateMode() {
        navigationBar.setTitleRes(R.string.nav_title_appointment_recoding_create);

        ensureCreateState();

        currentState = createState;

        currentState.refreshView();
    }

    private void ensureCreateState() {
        if (createState == null) {
            createState = new NewAppointmentState();

            createState.setActivity(this);
        }
    }

    /**
     * Fetches the appointment with a loading indicator shown. On success it stores the result and
     * switches to retrieve mode on the main thread. On an error or an empty response it closes the
     * screen, and a missing id closes the screen without making a request.
     */
    private void loadAppointment() {
        if (!StringUtils2.isNullOrEmpty(appointmentId)) {
            showLoading();

            AppointmentApi.getAppointment(appointmentId, new HttpResponseHandler<YGUserAppointment>() {
                @Override
                public void handleData(YGUserAppointment result) {
                    dismissLoading();
                    appointment = result;

                    // The state switch redraws views, so it is posted to the main thread whatever
                    // thread the handler runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enterRetrieveMode();
                        }
                    });
                }

                // The base handler is still called after the loading indicator is dismissed, so
                // its default error handling runs before the screen closes.
                @Override
                public void onErrorResponse(HttpError error) {
                    dismissLoading();

                    super.onErrorResponse(error);

                    finish();
                }

                @Override
                public void showNoDataToast() {
                    dismissLoading();

                    super.showNoDataToast();

                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Sets the retrieve title, builds the retrieve state if needed, makes it current and lets it
     * draw the screen.
     */
    final void enterRetrieveMode() {

        navigationBar.setTitleRes(R.string.nav_title_appointment_recoding_retrieve);

        ensureRetrieveState();

        currentState = retrieveState;

        currentState.refreshView();
    }

    private void ensureRetrieveState() {
        if (retrieveState == null) {
            retrieveState = new UpdateAppointmentState();
            retrieveState.setActivity(this);
        }
    }

    /**
     * Only records a tracking event with a fixed label; nothing else happens in this method.
     */
    private void contactCustomerService() {
        ServiceEventTracker.trackHomeEvent(this, "\u9884\u7ea6\u786e\u8ba4\u5355_\u8054\u7cfb\u5ba2\u670d");
    }

    /**
     * Used by the states and by the submit callbacks to return to the read-only view; the retrieve
     * state is built on first use.
     */
    public BaseAppointmentState getRetrieveState() {
        ensureRetrieveState();
        return retrieveState;
    }

    private void ensureCancelableState() {
        if (cancelableState == null) {
            cancelableState = new CancelableAppointmentState();
            cancelableState.setActivity(this);
        }
    }

    /**
     * Builds the cancelable state on first use; onBackPressed compares currentState against this
     * same instance.
     */
    public BaseAppointmentState getCancelableState() {
        ensureCancelableState();
        return cancelableState;

    }

    /**
     * Open popups are closed first, so a list anchored to the old layout does not stay on screen.
     * A null nextState keeps the current state and skips the redraw.
     */
    public void setCurrentState(BaseAppointmentState nextState) {
        dismissPopups();

        /*状态切换*/
        if (nextState != null) {
            currentState = nextState;
            currentState.refreshView();
        }
    }

    /**
     * Must run before showHospitalPopup, which calls the popup without a null check. This method
     * also starts the hospital load through initHospitalAdapter.
     */
    public void initHospitalPopup() {
        initHospitalAdapter();

        final AppointmentRecordingActivity selfActivity = this;

        hospitalPopup = new SingleListPopup(context, R.layout.p_recommend_select_hospital, R.id.lv_recommend_select_hospital,
                hospitalAdapter, -1, -1, new SingleListPopup.PopupListener() {
            @Override
            public void onDismiss2() {

            }

            @Override
            public void onOutsideTouch() {

            }

            // The popup is dismissed before the selection is applied. The adapter is told the
            // chosen id, and selectHospital is called with markChanged true, which counts this as
            // a user change.
            @Override
            public void onItemClick2(int position) {
                selfActivity.hospitalPopup.dismiss();
                YGHospital hospital = selfActivity.hospitalAdapter.getHospital(position);

                selfActivity.hospitalAdapter.setSelectedId(hospital.id);

                selfActivity.selectHospital(hospital, true);
            }
        });
    }

    /**
     * The list is created before the load starts, so the task always has a list to fill. The
     * adapter is built right after on the same empty list.
     */
    public void initHospitalAdapter() {
        hospitals = new ArrayList<>();

        loadHospitals();

        hospitalAdapter = new HospitalSelectAdapter(context, hospitals, false);
    }

    private void loadHospitals() {
        LoadHospitalsTask hospitalsTask = new LoadHospitalsTask(this);
        hospitalsTask.execute();
    }

    /**
     * Acts as a toggle: an open hospital list is closed, and otherwise the department and doctor
     * lists are closed before it opens, so at most one list is showing.
     */
    public void showHospitalPopup() {
        if (!hospitalPopup.isShowing()) {
            if (departmentPopup != null) {
                departmentPopup.dismiss();
            }

            if (doctorPopup != null) {
                doctorPopup.dismiss();
            }

            // On API levels above 23, the popup is placed at an absolute screen position just
            // below the divider rather than dropped down from it. For example, a divider whose top
            // is at screen y 400 and whose height is 2 gives y 402.
            if (android.os.Build.VERSION.SDK_INT > 23) {
                int[] location = new int[2];

                hospitalDividerView.getLocationOnScreen(location);

                int y = location[1];
                y += hospitalDividerView.getHeight();

                // Continuing the example with a display height of 1920, the popup height becomes
                // 1920 - 402 = 1518.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) { //7.1: 弹窗高度限制为锚点下方的空间
                    int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                    hospitalPopup.setPopupHeight(height - y);
                }

                hospitalPopup.showAtLocation(hospitalDividerView, Gravity.NO_GRAVITY, 0, y);
            } else {
                // On API 23 and lower, the popup is shown as a plain drop-down anchored to the
                // divider.
                hospitalPopup.showDropDown(hospitalDividerView);
            }
        } else {
            hospitalPopup.dismiss();
        }

    }

    /**
     * A user pick passes markChanged true, and a restore from a saved appointment passes false.
     * Choosing a different hospital clears the department and doctor picks and their lists, then
     * loads the new departments and the hospital's disclaimer. Re-choosing the current hospital
     * changes nothing except the flag rule above.
     */
    public void selectHospital(YGHospital hospital, boolean markChanged) {
        if (hospital != null) {
            // Only a restore (markChanged false) clears the flag. Picking the same hospital again
            // keeps an earlier change mark.
            hospitalChanged = hospitalChanged && markChanged;

            // Hospitals are compared by id, not by object, so a fresh copy of the selected
            // hospital counts as the same one.
            if (selectedHospital == null || !selectedHospital.id.equals(hospital.id)) {
                // For a new hospital the flag simply takes markChanged. For example, a user pick
                // after a restore sets it to true, whatever its earlier value was.
                hospitalChanged = markChanged;

                selectedHospital = hospital;

                hospitalNameEditView.setText(selectedHospital.name);

                /*切换医院的情况下，需要重置Department*/
                resetDepartments();

                /*切换医院的情况下，需要重置Doctor*/
                resetDoctor();

                // departmentAdapter and doctorAdapter must already exist, because the two reset
                // calls above use them and their lists without null checks.
                loadDepartments();

                /*加载就诊须知*/
                loadHospitalDisclaimer();
            }
        }
    }

    /**
     * The request for the previous hospital is cancelled first, so only the latest hospital's
     * request stays pending. A null response leaves the text from before in treatmentView.
     */
    private void loadHospitalDisclaimer() {
        cancelDisclaimerRequest();

        if (selectedHospital != null && !StringUtils2.isNullOrEmpty(selectedHospital.id)) {
            final AppointmentRecordingActivity activity = this;

            hospitalRequest = HospitalApi.getLessHospitals(selectedHospital.id, new HttpResponseHandler<YGHospital>() {
                @Override
                public void handleData(YGHospital data) {
                    if (data != null) {
                        activity.treatmentView.setInfo(data.disclaimer);
                    }
                }
            });
        }
    }

    private void cancelDisclaimerRequest() {
        if (hospitalRequest != null && !hospitalRequest.isFinished()) {
            hospitalRequest.cancel();
        }
    }

    /**
     * Must run before showDepartmentPopup, which calls the popup without a null check, and before
     * any hospital change, because resetDepartments uses this adapter.
     */
    public void initDepartmentPopup() {
        initDepartmentAdapter();

        final AppointmentRecordingActivity selfActivity = this;

        departmentPopup = new SingleListPopup(context, R.layout.p_recommend_select_hospital, R.id.lv_recommend_select_hospital,
                departmentAdapter, -1, -1, new SingleListPopup.PopupListener() {
            @Override
            public void onDismiss2() {

            }

            @Override
            public void onOutsideTouch() {

            }

            @Override
            public void onItemClick2(int position) {
                selfActivity.departmentPopup.dismiss();
                YGDepartment department = selfActivity.departmentAdapter.getDepartment(position);

                selfActivity.departmentAdapter.setSelectedId(department.id);

                selfActivity.selectDepartment(department, true);
            }
        });
    }

    /**
     * Creates the list that loadDepartments and resetDepartments then clear and refill.
     */
    public void initDepartmentAdapter() {
        departments = new ArrayList<>();

        departmentAdapter = new DepartmentAdapter(context, departments);
    }

    /**
     * Depends on selectedHospital being set; it is only called from selectHospital after the pick
     * is stored.
     */
    private void loadDepartments() {
        if (departmentRequest != null && !departmentRequest.isFinished()) {
            departmentRequest.cancel();
        }

        departmentRequest = HospitalApi.getDepartments(selectedHospital.id, new HttpResponseHandler<List<YGDepartment>>() {
            @Override
            public void handleData(List<YGDepartment> data) {
                // A null or empty response leaves the list empty, so the popup then shows no
                // departments.
                if (departments == null) {
                    departments = new ArrayList<>();
                }

                departments.clear();

                if (data != null && data.size() > 0) {
                    departments.addAll(data);
                }

                if (departmentAdapter != null) {
                    departmentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Closes the other two lists first. With no hospital picked it shows a hint and returns
     * without opening anything. Otherwise it toggles the department list using the same placement
     * rules as the hospital list.
     */
    public void showDepartmentPopup() {
        if (hospitalPopup != null) {
            hospitalPopup.dismiss();
        }

        if (doctorPopup != null) {
            doctorPopup.dismiss();
        }

        if (selectedHospital == null) {
            ToastUtils.showTextResource(context, R.string.a_appointment_recording_un_select_hospital);

            return;
        }

        if (!departmentPopup.isShowing()) {
            if (android.os.Build.VERSION.SDK_INT > 23) {
                int[] location = new int[2];

                departmentDividerView.getLocationOnScreen(location);

                int y = location[1];
                y += departmentDividerView.getHeight();

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) { //7.1: 弹窗高度限制为锚点下方的空间
                    int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                    departmentPopup.setPopupHeight(height - y);
                }

                departmentPopup.showAtLocation(departmentDividerView, Gravity.NO_GRAVITY, 0, y);
            } else {
                departmentPopup.showDropDown(departmentDividerView);
            }
        } else {
            departmentPopup.dismiss();
        }
    }

    /**
     * A new department clears the doctor pick and reloads the doctor list. The change flag follows
     * the same rule as selectHospital, and departments are compared by id.
     */
    public void selectDepartment(YGDepartment department, boolean markChanged) {
        if (department != null) {
            departmentChanged = departmentChanged && markChanged;
            // Same rule as for hospitals: re-picking the current department keeps
            // departmentChanged. A new department clears the doctor and reloads doctors for it.
            if (selectedDepartment == null || !selectedDepartment.id.equals(department.id)) {
                departmentChanged = markChanged;
                selectedDepartment = department;

                departmentNameEditView.setText(selectedDepartment.name);

                /*切换科室的情况{不论之前是否选择}，需要重置Doctor*/
                resetDoctor();

                /*加载之前需要重置，之后再加载*/
                loadDoctors();
            }
        }
    }

    /**
     * Clears the department pick, its list and its label, and tells the adapter to refresh, so the
     * popup does not show the previous hospital's departments.
     */
    private void resetDepartments() {
        selectedDepartment = null;
        departments.clear();
        departmentAdapter.notifyDataSetChanged();

        departmentNameEditView.setText("");
    }

    /*************************************************************************************************************/

    public void initDoctorPopup() {
        // Must run before showDoctorPopup and before any department or hospital change, because
        // resetDoctor uses this adapter and list.
        initDoctorAdapter();

        final AppointmentRecordingActivity selfActivity = this;

        doctorPopup = new SingleListPopup(context, R.layout.p_recommend_select_hospital, R.id.lv_recommend_select_hospital,
                doctorAdapter, -1, -1, new SingleListPopup.PopupListener() {
            @Override
            public void onDismiss2() {

            }

            @Override
            public void onOutsideTouch() {

            }

            @Override
            public void onItemClick2(int position) {
                selfActivity.doctorPopup.dismiss();
                YGDoctor doctor = selfActivity.doctorAdapter.getDoctor(position);
                selfActivity.doctorAdapter.setSelectedId(doctor.id);

                selfActivity.selectDoctor(doctor, true);
            }
        });
    }

    public void initDoctorAdapter() {
        doctors = new ArrayList<>();

        doctorAdapter = new DoctorAdapter(context, doctors);
    }

    /**
     * Depends on selectedDepartment being set. Any unfinished earlier doctor request is cancelled,
     * and the list is then refilled in place from the response.
     */
    private void loadDoctors() {
        if (doctorRequest != null && !doctorRequest.isFinished()) {
            doctorRequest.cancel();
        }

        doctorRequest = DoctorApi.getDoctors(selectedDepartment.id, new HttpResponseHandler<List<YGDoctor>>() {
            @Override
            public void handleData(List<YGDoctor> data) {
                if (doctors == null) {
                    doctors = new ArrayList<>();
                }

                doctors.clear();

                if (data != null && data.size() > 0) {
                    doctors.addAll(data);
                }

                if (doctorAdapter != null) {
                    doctorAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Requires both a hospital and a department. If either is missing, a hint is shown and the
     * list does not open.
     */
    public void showDoctorPopup() {
        if (hospitalPopup != null) {
            hospitalPopup.dismiss();
        }

        if (departmentPopup != null) {
            departmentPopup.dismiss();
        }

        if (selectedHospital == null || selectedDepartment == null) {
            ToastUtils.showTextResource(context, R.string.a_appointment_recording_un_select_department);

            return;
        }

        if (!doctorPopup.isShowing()) {
            if (android.os.Build.VERSION.SDK_INT > 23) {
                int[] location = new int[2];

                doctorDividerView.getLocationOnScreen(location);

                int y = location[1];
                y += doctorDividerView.getHeight();

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) { //7.1: 弹窗高度限制为锚点下方的空间
                    int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                    doctorPopup.setPopupHeight(height - y);
                }

                doctorPopup.showAtLocation(doctorDividerView, Gravity.NO_GRAVITY, 0, y);
            } else {
                doctorPopup.showDropDown(doctorDividerView);
            }
        } else {
            doctorPopup.dismiss();
        }
    }

    /**
     * Doctors are compared by id. A new doctor replaces the pick and its label; re-picking the
     * same doctor only applies the flag rule, which keeps an earlier change mark when markChanged
     * is true.
     */
    public void selectDoctor(YGDoctor doctor, boolean markChanged) {
        if (doctor != null) {
            doctorChanged = doctorChanged && markChanged;

            if (selectedDoctor == null || !selectedDoctor.id.equals(doctor.id)) {
                doctorChanged = markChanged;
                selectedDoctor = doctor;

                doctorNameEditView.setText(selectedDoctor.name);
            }
        }
    }

    /**
     * Clears the doctor pick, its list and its label, and tells the adapter to refresh.
     */
    private void resetDoctor() {
        selectedDoctor = null;

        doctors.clear();
        doctorAdapter.notifyDataSetChanged();

        doctorNameEditView.setText("");
    }

    /*************************************************************************************************************/

    public void showDatePicker() {
        // The selectable range runs from the current moment up to the last day of 2099.
        Calendar minimumMin = Calendar.getInstance();
        Calendar minimumMax = new GregorianCalendar(2099, Calendar.DECEMBER, 31);

        Date minimumDate = minimumMin.getTime();

        // Opens on the stored appointment date if there is one, and on today otherwise.
        Calendar currentSelect = Calendar.getInstance();

        if (appointmentDate != null) {
            currentSelect.setTime(appointmentDate);
        }

        Date currentDate = currentSelect.getTime();

        // The dialog returns a date and a period code, and both are forwarded unchanged to
        // onDateSelected.
        DialogHelper.DateTimeListener dateTimeListener = new DialogHelper.DateTimeListener() {
            @Override
            public void onDateTimeSelected(Date date, int period) {
                onDateSelected(date, period);
            }
        };

        DialogHelper.showAppointmentTimeDialog(
                context,
                minimumDate,
                minimumMax.getTime(),
                currentDate,
                dateTimeListener);
    }

    /**
     * Stores the chosen date and period and marks the time as chosen. This is the only place that
     * sets timeSelected, so once set it stays true while the activity lives. It also shows the
     * formatted text and hides the arrow hint.
     */
    public void onDateSelected(Date appointmentDate, int timeMode) {
        this.appointmentDate = appointmentDate;
        this.timeMode = timeMode;

        this.timeSelected = true;

        /*1>.更新选择控件值*/
        String timeInfo = formatAppointmentTime(this.appointmentDate, this.timeMode);
        this.timeEditView.setText(timeInfo);
        timeArrowView.setVisibility(View.GONE);
    }

    /**
     * Builds the label by filling the format string in order with the ISO date, the weekday name
     * and the period text.
     */
    public String formatAppointmentTime(Date appointmentDate, int period) {
        String date = DateUtils.formatDateIso(appointmentDate);
        String weekName = DateUtils.getWeekNameFromSunday(DateUtils.getWeekDay(appointmentDate) - 1);
        String timeInfo = TimeChooseUtils.getTimeChoose(context, period);

        return context.getResources().getString(R.string.a_appointment_recording_date_time_format,
                date, weekName, timeInfo);
    }

    /**
     * 提交预约单
     */
    public void submitAppointment() {
        /*数据准备*/
        boolean isValid = validateSubmission();

        // Validation may already have shown a toast and returned false, in which case nothing
        // below runs.
        if (isValid) {
            showLoading();

            // Both values are missing when no level was changed by the user. In that case the
            // branch below only hides the loading indicator and sends nothing.
            String registerKey = registerParams.get("register_type_key");
            String registerValue = registerParams.get("register_type_value_key");

            /*发送参数有效时，提交数据与交互*/
            if (!StringUtils2.isNullOrEmpty(registerKey) && !StringUtils2.isNullOrEmpty(registerValue)) {
                /*网络请求与数据处理逻辑*/
                final AppointmentRecordingActivity activity = this;

                // Sends the register type and id, the patient cached by checkPatientSelected, and
                // the chosen date and period.
                AppointmentApi.createManualAppointment(
                        registerKey,
                        registerValue,
                        patient.id,
                        appointmentDate,
                        timeMode,
                        new HttpResponseHandler() {

                            // On success the refresh event is posted before the screen closes, so
                            // listeners receive it while this activity is still finishing.
                            @Override
                            public void handleData(Object data) {
                                activity.dismissLoading();

                                /*1>.发送数据更改事件*/
                                activity.postRefreshEvent();

                                /*2>.结束*/
                                activity.finish();

                            }

                            // On failure the screen stays open with the user's input so the user
                            // can try again.
                            @Override
                            public void onErrorResponse(HttpError error) {
                                activity.dismissLoading();

                                ToastUtils.showTextResource(activity.context, R.string.a_appointment_recording_create_failure);
                            }

                            // An empty response only hides the loading indicator: no toast appears
                            // and the screen stays open.
                            @Override
                            public void showNoDataToast() {
                                activity.dismissLoading();
                            }
                        });
            } else {
                dismissLoading();
            }
        }
    }

    /**
     * 发送数据刷新事件
     */
    final void postRefreshEvent() {
        /*holder*/
        AppointmentHolder holder = new AppointmentHolder();

        // Only the session key is set, and no appointment is attached; compare postUpdateEvent,
        // which also attaches the appointment.
        holder.setSessionKey("operate_type_refresh");

        /*发送事件*/
        EventBus.getDefault().post(holder);
    }

    /**
     * 数据准备与验证
     */
    private boolean validateSubmission() {
        // The checks run in order and stop at the first failure, so only that check's toast is
        // shown. For example, with no time and no patient chosen, only the time hint appears.
        boolean targetValid = checkRegisterTarget();

        if (targetValid) {
            boolean timeValid = checkTimeSelected();

            if (timeValid) {
                boolean patientValid = checkPatientSelected();
                if (patientValid) {
                    boolean consentValid = checkConsent();
                    if (consentValid) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检测预约选择的是哪个值
     */
    private boolean checkRegisterTarget() {
        // Fails only when no hospital, department or doctor is picked. Otherwise it fills
        // registerParams and returns true, even if it put nothing in the map.
        boolean flag = false;

        if (selectedDoctor == null && selectedDepartment == null && selectedHospital == null) {
            ToastUtils.showTextResource(context, R.string.a_appointment_recording_un_select_hospital);
            return flag;
        } else {
            // The map is reused across calls, so it is cleared first so that no stale target
            // survives.
            if (registerParams == null) {
                registerParams = new HashMap<>();
            } else {
                registerParams.clear();
            }

            /*按医生、科室、医院的顺序取最具体的已修改项*/
            if (selectedDoctor != null && selectedDoctor.departmentDoctor != null && doctorChanged) {
                // A doctor counts only if it has a departmentDoctor, and its id is sent in place
                // of the doctor's own id. For example, a restored appointment where the user
                // changed only the department yields DEPARTMENT and that department's id.
                registerParams.put("register_type_key", "DOCTOR");
                registerParams.put("register_type_value_key", selectedDoctor.departmentDoctor.id);
            } else if (selectedDepartment != null && departmentChanged) {
                registerParams.put("register_type_key", "DEPARTMENT");
                registerParams.put("register_type_value_key", selectedDepartment.id);
            } else if (selectedHospital != null && hospitalChanged) {
                registerParams.put("register_type_key", "HOSPITAL");
                registerParams.put("register_type_value_key", selectedHospital.id);
            } else {
                registerParams.clear();
            }

            // The result is true even when no level was changed. In that case registerParams is
            // empty, which submitAppointment treats as nothing to send, and submitUpdate sends
            // empty strings.
            flag = true;
        }

        return flag;
    }

    /**
     * 判断时间是否选择了
     */
    private boolean checkTimeSelected() {
        // Fails until a date has been chosen once through the picker.
        if (!timeSelected) {
            ToastUtils.showTextResource(context, R.string.a_appointment_recording_un_select_time);
        }

        return timeSelected;
    }

    /**
     * 判断就诊人是否选择了
     */
    private boolean checkPatientSelected() {
        // Stores the patient in a field, because both submit methods read patient.id after
        // validation passes.
        patient = patientView.getPatient();

        boolean flag = false;

        if (patient == null) {
            ToastUtils.showTextResource(context, R.string.a_reservation_please_choose_patient);
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Reads the selected state of the notice view into consentChecked. When it is not selected, a
     * hint is shown and the check fails.
     */
    private boolean checkConsent() {
        boolean flag = false;

        consentChecked = this.noticeView.isSelected();

        if (!consentChecked) {
            ToastUtils.showTextResource(this, R.string.a_reservation_please_select_consult);
        } else {
            flag = true;
        }

        return flag;
    }

    /*--------------------------------------------------------------------------------------------*/
    @Override
    protected void onDestroy() {
        super.onDestroy();

        /*释放各个执行过程中数据*/
        cancelPendingStates();
    }

    /**
     * Calls clearActivity on each state that was ever created; states that were never built are
     * skipped.
     */
    private void cancelPendingStates() {
        if (createState != null) {
            createState.clearActivity();
        }

        if (retrieveState != null) {
            retrieveState.clearActivity();
        }

        if (cancelableState != null) {
            cancelableState.clearActivity();
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
        dismissPopups();

        /*状态退栈*/
        if (currentState != null && currentState == cancelableState) {
            // Back from the cancelable state returns to the retrieve state. From any other state,
            // back leaves the screen.
            setCurrentState(getRetrieveState());
        } else {
            // 先销毁弹出窗口，再销毁页面
            super.onBackPressed();
        }
    }

    /**
     * Lets the states reach the navigation bar held by the base activity.
     */
    public NavigationBar getNavigationBar() {
        return this.navigationBar;
    }

    /**
     * Closes whichever of the three lists exist; a list that was never initialized is skipped.
     */
    private void dismissPopups() {
        if (hospitalPopup != null) {
            hospitalPopup.dismiss();
        }

        if (departmentPopup != null) {
            departmentPopup.dismiss();
        }

        if (doctorPopup != null) {
            doctorPopup.dismiss();
        }
    }

    /**
     * Runs the same checks as creating an appointment, and additionally needs a loaded appointment
     * with an id. Whatever the server answers, the screen goes back to the retrieve state.
     */
    public void submitUpdate() {

        boolean isValid = validateSubmission();
        if (!isValid || StringUtils2.isNullOrEmpty(appointment.id)) {
            return;
        }

        showLoading();

        // Empty strings are sent when no level was changed, so the edit then carries only the
        // patient, date and period.
        String registerKey = "";
        String registerValue = "";

        // registerParams is never null here, because a passing validation always assigns it.
        if (!registerParams.isEmpty()) {
            registerKey = registerParams.get("register_type_key");
            registerValue = registerParams.get("register_type_value_key");
        }

        final AppointmentRecordingActivity activity = this;

        AppointmentApi.editManualAppointment(registerKey, registerValue,
                patient.id, appointmentDate,
                timeMode, appointment.id,
                new HttpResponseHandler<YGUserAppointment>() {
                    @Override
                    public void handleData(YGUserAppointment result) {
                        activity.dismissLoading();

                        // A null result keeps the old appointment and skips the refresh event.
                        if (result != null) {
                            activity.appointment = result;

                            activity.postRefreshEvent();
                        }

                        // The update event is posted in every success case, carrying whichever
                        // appointment is now stored.
                        activity.postUpdateEvent();

                        // The state switch redraws views, so it is posted to the main thread; this
                        // is repeated in each outcome below.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setCurrentState(activity.getRetrieveState());
                            }
                        });
                    }

                    // A failed edit shows a toast and still returns to the read-only view, where
                    // the stored appointment is unchanged.
                    @Override
                    public void onErrorResponse(HttpError error) {
                        activity.dismissLoading();

                        ToastUtils.showTextResource(activity.context,
                                R.string.a_appointment_recording_update_failure);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setCurrentState(activity.getRetrieveState());
                            }
                        });
                    }

                    @Override
                    public void showNoDataToast() {
                        activity.dismissLoading();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setCurrentState(activity.getRetrieveState());
                            }
                        });
                    }
                });
    }

    /**
     * 发送数据更新事件
     */
    final void postUpdateEvent() {
        /*1>.holder*/
        AppointmentHolder holder = new AppointmentHolder();

        // The current appointment is attached, so listeners can update that single record.
        holder.setSessionKey("operate_type_update_one_data");

        holder.setAppointment(appointment);

        /*2>.发送事件*/
        EventBus.getDefault().post(holder);
    }

    /**
     * Click entry point; it only passes through to openHospitalMap.
     */
    public void onMapClick() {
        openHospitalMap();
    }

    /**
     * On API 23 and above without location permission, this only requests the permission, and the
     * rest continues in onRequestPermissionsResult. It uses appointment.hospital rather than the
     * picked hospital, so it needs a loaded appointment.
     */
    public void openHospitalMap() {
        /*6.0权限问题*/
        if (android.os.Build.VERSION.SDK_INT >= 23
                && !PermissionUtil.hasAllPermissions(this, locationPermissions)) {

            // The request code 4102 is matched by onRequestPermissionsResult to resume opening the
            // map.
            requestPermissions(locationPermissions, 4102);
        } else {
            /*1>.定位*/
            LocationHelper.locate(this);
            /*2>.启动地图*/
            if (appointment.hospital != null) {
                LocationUtil.openAddressLocation(this,
                        appointment.hospital.name, appointment.hospital.address, appointment.hospital.latitude,
                        appointment.hospital.longitude);
            }
        }
    }

    /**
     * Only the map request code is handled here; every other code goes to the base activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Computed once and used only in the map branch.
        boolean success = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            // When permission is granted, the Baidu map SDK is initialized with the application
            // instance, and then location and the map proceed as in openHospitalMap.
            case 4102:
                if (success) {
                    /*百度地图初始化*/
                    SDKInitializer.initialize(ValmevexApplication.instance);
                    /*1>.定位*/
                    LocationHelper.locate(this);
                    /*2>.启动地图*/
                    if (appointment.hospital != null) {
                        LocationUtil.openAddressLocation(this,
                                appointment.hospital.name, appointment.hospital.address, appointment.hospital.latitude,
                                appointment.hospital.longitude);
                    }
                } else {
                   // On denial, a permission dialog is shown with the location rationale text, and
                   // the map does not open.
                   showPermissionDialog(permissions,
                           getString(R.string.permission_request_access_fine_location_info),true);
                }
                break;
            // Request codes not sent by this class still reach the base activity's handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}
