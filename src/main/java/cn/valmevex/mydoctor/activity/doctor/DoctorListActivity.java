/*
 * Shows a hospital department's doctor list, with a button that offers to phone the hospital and
 * then files an appointment once the call is over. The intent extras are read in initListeners,
 * which then loads the list fragment. Confirming the call dialog registers a call-state listener
 * and dials a number. When the listener's onCallFinished fires, it sets pendingCall, and the next
 * onResume creates the appointment. Logged-in users go through one API call. Guests go through a
 * device-id token call that first needs READ_PHONE_STATE. The result dialog then opens either a
 * failure screen or a confirmation screen, and analytics events are logged along the way.
 */
package cn.valmevex.mydoctor.activity.doctor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.AppointmentFailureActivity;
import cn.valmevex.mydoctor.activity.appointment.ReservationConfirmPhoneActivity;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.fragment.DoctorListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.listener.CallStateListener;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.HashMap;

public class DoctorListActivity extends BaseActivity implements View.OnClickListener {

    private Button appointmentButton;
    /**
     * Filled from intent extras. Of the two, only hospitalId is read later, in
     * submitAppointmentWithoutPermission; the other requests use department.id.
     */
    private String hospitalId, departmentId;
    private YGDepartment department;
    private YGHospital hospital;
    /**
     * Public so that the code building the launch intent can use the same keys for the parcelable
     * department and hospital.
     */
    public static String departmentExtraKey = "department";
    public static String hospitalExtraKey = "hospital";
    private DoctorListFragment listFragment;

    /**
     * Shared by every analytics event, so each use clears it first; otherwise entries from an
     * earlier event would be sent again.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    private CallStateListener phoneListener;
    /**
     * The sales text shown in the call dialog, used only when the hospital has no sales entries at
     * all.
     */
    private String sales;

    @Override
    protected int getLayoutId() {
        return R.layout.a_doctor_list;
    }

    private void loadListFragment() {
        // Requires both the department and hospital extras: their ids are read directly, so a
        // missing extra throws here.
        listFragment = DoctorListFragment.newInstance(department.id, hospital.id);
        // Using replace with the "LIST" tag swaps out any earlier list fragment instead of
        // stacking a second one. commitAllowingStateLoss lets the commit go through even after
        // state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ll_doctor, listFragment, "LIST")
                .commitAllowingStateLoss();
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_hospital_doctor_list));
    }

    @Override
    protected void initData() {
        appointmentButton = (Button) findViewById(R.id.btn_a_doctor);
        appointmentButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        departmentId = intent.getStringExtra("departmentID");
        hospitalId = intent.getStringExtra("hospitalID");
        String title = intent.getStringExtra("title");
        department = intent.getParcelableExtra(departmentExtraKey);
        hospital = intent.getParcelableExtra(hospitalExtraKey);
        sales = intent.getStringExtra("sales");
        // The title passed in the intent replaces the title set in initViews.
        navigationBar.setTitle(title);
        loadListFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_a_doctor:
                showHospitalSales();
                break;
        }
    }

    private void showHospitalSales() {
        // Without a hospital id there is nothing to call or track, so the click does nothing.
        if (hospital == null || StringUtils2.isNullOrEmpty(hospital.id))
            return;


        // Takes the name of the first sale whose type is "OTHER". For example, with the sales
        // [MAIN, OTHER "X"], the dialog shows "X". If the list is non-empty but has no OTHER
        // entry, the text stays empty.
        String phoneNum = "";
        if (hospital.sales.size() > 0) {
            for (int i = 0; i < hospital.sales.size(); i++) {
                YGSale sale = hospital.sales.get(i);
                if (sale.type.equals("OTHER")) {
                    phoneNum = sale.name;
                    break;
                }
            }
        } else {
            phoneNum = sales;
        }

        eventParams.clear();

        String eventName = "Hospital_Call_Count";
        // City name, hospital name and id are joined with no separator to form one event value.
        String eventValue = CityManager.getInstance().getSelectedCity().name + hospital.name + hospital.id;
        eventParams.put(eventName, eventValue);
        MobclickAgent.onEventValue(this.context, eventName, eventParams, 1);
        StatService.onEvent(context, eventName, eventValue);

        // The dialog's action code is not checked, so any action starts the call. The number shown
        // here is not the number callHospital dials.
        DialogHelper.showCallPhoneDialog(this, phoneNum, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {
                callHospital();
            }
        });
    }

    private void callHospital() {
        // Drops any earlier listener so that at most one is registered and phoneListener always
        // points to the live one.
        stopListeningCallState();
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new CallStateListener(new CallStateListener.CallStateCallback() {

            @Override
            public void onCallFinished() {
                // Marks the department's appointment type as PHONE for requestAppointment. The
                // appointment itself is created later in onResume, not here.
                pendingCall = true;
                department.appointmentType = "PHONE";
                stopListeningCallState();
            }
        });
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Non-production builds always dial a fixed test number.
        String phone = "";
        // In production, the department's number is preferred and the hospital's number is the
        // fallback.
        if (!StringUtils2.isNullOrEmpty(department.phoneNumber)) {
            if (!ApiUrls.isProduction) {
                phone = "10010";
            } else {
                phone = department.phoneNumber;
            }
        } else {
            if (!ApiUrls.isProduction) {
                phone = "10010";
            } else {
                phone = hospital.phoneNumber;
            }
        }

        // An empty number means no call will happen, so the listener is removed right away instead
        // of waiting for a call to end.
        if (!StringUtils2.isNullOrEmpty(phone)) {
            DialUtil.dialNumber(context, phone);
        } else {
            ToastUtils.showTextResource(context, R.string.common_business_empty_appointment_phone_num);
            stopListeningCallState();
        }
    }

    /**
     * Safe to call repeatedly: once phoneListener is null, later calls do nothing.
     */
    private void stopListeningCallState() {
        if (phoneListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneListener = null;
        }
    }

    private void requestAppointment() {
        // The logged-in path. The target type is "DEPARTMENT", and the appointment type is "PHONE"
        // after a finished call.
        AppointmentApi.createAppointment("DEPARTMENT", department.appointmentType, department.id, new HttpResponseHandler<YGUserAppointment>() {
            @Override
            public void handleData(final YGUserAppointment data) {
                showBookingResult(data);
            }
        });
    }

    /**
     * The guest path, which identifies the caller by the device id obtained after the permission
     * check.
     */
    private void requestAppointmentWithToken(String deviceId) {
        AppointmentApi.createAppointmentWithToken(deviceId, "DEPARTMENT", department.appointmentType, department.id,
                new HttpResponseHandler<YGUserAppointment>() {
                    @Override
                    public void handleData(YGUserAppointment data) {
                        showBookingResult(data);
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        super.onErrorResponse(error);
                    }
                });
    }

    /**
     * Action 0 logs a failed booking and opens the failure screen. Action 1 logs a success and
     * opens the phone confirmation screen. Any other action is ignored.
     */
    private void showBookingResult(final YGUserAppointment appointment) {
        DialogHelper.showAppointmentDialog(this, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {
                switch (action) {
                    case 0:
                        eventParams.clear();
                        eventParams.put("Result_Book", "fail");
                        MobclickAgent.onEvent(context, "Result_Book", eventParams);
                        StatService.onEvent(context, "Doc_Detail", "失败预约");

                        AppointmentFailureActivity.start(context, appointment.id);
                        break;

                    case 1:
                        eventParams.clear();
                        eventParams.put("Result_Book", "success");
                        MobclickAgent.onEvent(context, "Result_Book", eventParams);
                        StatService.onEvent(context, "Doc_Detail", "成功预约");

                        Bundle arguments = ReservationConfirmPhoneActivity.buildArguments(context, appointment);
                        ReservationConfirmPhoneActivity.launch(context, arguments);
                        break;
                }
            }
        });
    }

    /**
     * Set by the call-state callback and read, then cleared, by onResume.
     */
    private boolean pendingCall = false;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_hospital_doctor_list));
        // Back from a phone call started here: create the appointment.
        if (pendingCall) {
            ensurePhonePermission();
            // Cleared so that a later resume, such as one after the permission dialog closes, does
            // not submit a second appointment.
            pendingCall = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_hospital_doctor_list));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the telephony listener so that it does not outlive the activity.
        stopListeningCallState();
        super.onDestroy();
    }

    /**
     * Requested before the guest path reads the device id.
     */
    private static final String[] phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};

    private void ensurePhonePermission() {
        // Logged-in users skip the permission check entirely.
        boolean loggedIn = loadCurrentUser();
        if (loggedIn) {
            requestAppointment();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasAllPermissions(this, phonePermissions)) {
                    // The request code 4097 is matched in onRequestPermissionsResult, which
                    // continues the booking. Returning here stops a second request from being sent
                    // now.
                    requestPermissions(phonePermissions, 4097);
                    return;
                }
            }
            requestAppointmentWithToken(DeviceUtils.getDeviceId());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Treated as success only if every requested permission was granted.
        boolean success = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4097: {
                if (success) {
                    requestAppointmentWithToken(DeviceUtils.getDeviceId());
                } else {
                    // On denial, an explanation dialog is shown and the appointment is still
                    // recorded, just without a device id.
                    showPermissionDialog(permissions, getString(R.string.permission_request_create_appointment_info), true);
                    submitAppointmentWithoutPermission();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void submitAppointmentWithoutPermission() {
        // Uses the hospital id from the intent extra and passes null in the third argument. The
        // response body is ignored.
        AppointmentApi.recordAppointment(hospitalId, department.id, null, new HttpResponseHandler() {
            @Override
            public void handleData(Object resp) {
            }
        });
    }
}
