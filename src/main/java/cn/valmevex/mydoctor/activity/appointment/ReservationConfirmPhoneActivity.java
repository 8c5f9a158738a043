/*
 * Shows an appointment handed over by another screen so the user can pick a date and time slot,
 * choose a patient, accept a consultation notice and then submit the updated appointment to the
 * server. The appointment travels in the launching intent under the key "reservationPhoneInfo",
 * either as a Parcelable or, when ParcelErrorFlag reports a parcel error, as a JSON string.
 * buildArguments and launch both check that flag, and initListeners decodes whichever form
 * matches, closing the screen when nothing usable arrives. The shared appointment field is then
 * changed by the time dialog and the patient picker result, and submit sends it with its id.
 */
package cn.valmevex.mydoctor.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.system.AnnouncementActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.PriceViewUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.analytics.ParcelErrorFlag;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * initListeners reads the view fields that initData looks up, so it depends on the base class
 * calling initData first.
 */
public class ReservationConfirmPhoneActivity extends BaseEaseMobActivity implements View.OnClickListener {

    private RelativeLayout doctorLayout;
    private TextView doctorText;
    private TextView hospitalText;
    private RelativeLayout sectionLayout;
    private TextView sectionText;
    private LinearLayout timeLayout;
    private TextView timeText;
    private TextView timeAmText;
    private LinearLayout timeSelectorLayout;
    private RelativeLayout priceLayout;
    private TextView ygPriceText;
    private TextView priceText;
    private LinearLayout peopleSelectorLayout;
    private RelativeLayout cutLayout;
    private LinearLayout peopleCutLayout;
    private TextView nameText;
    private TextView phoneText;
    private TextView idCardText;
    private LinearLayout defaultInfoLayout;
    private LinearLayout hospitalInfoLayout;
    private TextView infoNumText;
    private TextView infoDetailsText;
    private ImageView advisoryIcon;
    private TextView consultText;
    private TextView customerServiceText;
    private Button confirmButton;

    /**
     * The one model instance this screen shows and edits; it is set in initListeners and later
     * changed in place by the time dialog and the patient result.
     */
    private YGUserAppointment appointment;
    /**
     * Starts false, but initListeners calls toggleAgreement once, so the notice begins accepted;
     * each tap on the advisory icon flips it, and submit refuses while it is false.
     */
    private boolean agreed;

    /**
     * A null appointment yields an empty bundle, and the screen then finishes because its extra is
     * missing.
     */
    public static Bundle buildArguments(Context context, YGUserAppointment appointment) {
        Bundle bundle = new Bundle();
        if (appointment != null) {
            if (ParcelErrorFlag.isParcelError(context)) {
                // In parcel-error mode the appointment is stored as a JSON string, and launch and
                // initListeners read that same string form back.
                bundle.putString("reservationPhoneInfo", JsonEntityMapper.toJson(appointment));
            } else {
                bundle.putParcelable("reservationPhoneInfo", appointment);
            }
        }
        return bundle;
    }

    /**
     * Builds an implicit intent from the action string plus the default category, and copies that
     * action under target_intent_action_key as well.
     */
    public static void launch(Context context, Bundle arguments) {
        Intent intent = new Intent();
        intent.setAction("cn.valmevex.mydoctor.intent.action.other.ReservationConfirmPhone");
        intent.putExtra("target_intent_action_key", "cn.valmevex.mydoctor.intent.action.other.ReservationConfirmPhone");
        if (arguments != null) {
            if (ParcelErrorFlag.isParcelError(context)) {
                // Only the JSON string is carried over here, so any other extras in the arguments
                // are dropped; if the arguments were built in Parcelable mode this string is null,
                // and initListeners then fails to parse it and finishes.
                intent.putExtra("reservationPhoneInfo", arguments.getString("reservationPhoneInfo"));
            } else {
                intent.putExtras(arguments);
            }
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_reservation_confirm_phone;
    }

    @Override
    protected void initViews() {
        navigationBar.applyDefaultStyle();
        navigationBar.setTitle(getString(R.string.nav_title_reservation_confirm_phone));
    }

    @Override
    protected void initData() {
        doctorLayout = (RelativeLayout) findViewById(R.id.rl_a_reservation_doctor);
        doctorText = (TextView) findViewById(R.id.tv_reservation_phone_doctor);
        hospitalText = (TextView) findViewById(R.id.tv_reservation_phone_hospital);
        sectionLayout = (RelativeLayout) findViewById(R.id.rl_reservation_phone_section);
        sectionText = (TextView) findViewById(R.id.tv_reservation_phone_section);
        timeLayout = (LinearLayout) findViewById(R.id.ll_reservation_time);
        timeText = (TextView) findViewById(R.id.tv_reservation_time);
        timeAmText = (TextView) findViewById(R.id.tv_reservation_time_am);
        timeSelectorLayout = (LinearLayout) findViewById(R.id.ll_reservation_time_selector);
        priceLayout = (RelativeLayout) findViewById(R.id.rl_reservation_price);
        ygPriceText = (TextView) findViewById(R.id.tv_yg_price);
        priceText = (TextView) findViewById(R.id.tv_price);
        peopleSelectorLayout = (LinearLayout) findViewById(R.id.ll_reservation_people_selector);
        cutLayout = (RelativeLayout) findViewById(R.id.rl_reservation_cut);
        peopleCutLayout = (LinearLayout) findViewById(R.id.ll_reservation_people_cut);
        nameText = (TextView) findViewById(R.id.tv_reservation_people_name);
        phoneText = (TextView) findViewById(R.id.tv_reservation_people_phone);
        idCardText = (TextView) findViewById(R.id.tv_reservation_people_id_card);
        defaultInfoLayout = (LinearLayout) findViewById(R.id.ll_reservation_default_info);
        hospitalInfoLayout = (LinearLayout) findViewById(R.id.ll_reservation_hospital_info);
        infoNumText = (TextView) findViewById(R.id.tv_reservation_info_num);
        infoDetailsText = (TextView) findViewById(R.id.tv_reservation_info_details);
        advisoryIcon = (ImageView) findViewById(R.id.iv_reservation_advisory_notice);
        consultText = (TextView) findViewById(R.id.tv_reservation_consult);
        customerServiceText = (TextView) findViewById(R.id.tv_reservation_customer_service);
        confirmButton = (Button) findViewById(R.id.btn_reservation_confirm);
    }

    @Override
    protected void initListeners() {
        // toggleAgreement runs once here, before any decoding, so the agreement starts switched
        // on.
        setClickListeners();
        initLoginCallback();
        loginEaseMob();
        toggleAgreement();
        
        Intent intent = getIntent();
        if (intent != null) {
            if (ParcelErrorFlag.isParcelError(context)) {
                // This placeholder is always replaced, either by the parse result or by null when
                // parsing throws.
                appointment = new YGUserAppointment();
                try {
                    appointment = JsonEntityMapper.jsonToEntity(new JSONObject(intent.getStringExtra("reservationPhoneInfo")), YGUserAppointment.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the field makes the null check below handle a thrown parse in the
                    // same way as a parse that returns null.
                    appointment = null;
                    ParcelErrorFlag.setParcelError(context);
                    finish();
                }
                // Also covers jsonToEntity returning null without throwing.
                if (appointment == null) {
                    ParcelErrorFlag.setParcelError(context);
                    finish();
                } else {
                    showAppointment();
                }
            } else {
                // A missing or wrongly typed extra gives null here, and the screen closes.
                appointment = intent.getParcelableExtra("reservationPhoneInfo");
                if (appointment != null) {
                    showAppointment();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    private void setClickListeners() {
        timeSelectorLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        peopleSelectorLayout.setOnClickListener(this);
        peopleCutLayout.setOnClickListener(this);
        infoNumText.setOnClickListener(this);
        advisoryIcon.setOnClickListener(this);
        consultText.setOnClickListener(this);
        customerServiceText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Hospital, department and doctor are written only when non-empty, so empty fields keep the
     * layout's default text; the section and doctor rows become visible only when they have a
     * value.
     */
    private void showAppointment() {
        LogUtils.info("tag", appointment.id);
        if (!StringUtils2.isNullOrEmpty(appointment.hospitalName)) {
            hospitalText.setText(appointment.hospitalName);
        }
        if (!StringUtils2.isNullOrEmpty(appointment.departmentName)) {
            sectionText.setText(appointment.departmentName);
            sectionLayout.setVisibility(View.VISIBLE);
        }
        if (!StringUtils2.isNullOrEmpty(appointment.doctorName)) {
            doctorText.setText(appointment.doctorName);
            doctorLayout.setVisibility(View.VISIBLE);
        }
        // The helper receives both prices together with priceLayout, so it decides the text and
        // whether the price row shows.
        PriceViewUtils.setPriceAndVisibility(context, ygPriceText, priceText, appointment.ygPrice, appointment.price, priceLayout);
        showDisclaimer();
    }

    /**
     * Exactly one of the two info layouts is visible: the hospital's own disclaimer replaces the
     * default text only when a hospital object exists and its disclaimer is non-empty.
     */
    private void showDisclaimer() {
        if (appointment.hospital != null && !StringUtils2.isNullOrEmpty(appointment.hospital.disclaimer)) {
            defaultInfoLayout.setVisibility(View.GONE);
            hospitalInfoLayout.setVisibility(View.VISIBLE);
            infoDetailsText.setText(appointment.hospital.disclaimer);
        } else {
            defaultInfoLayout.setVisibility(View.VISIBLE);
            hospitalInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reservation_info_num:
                callCustomerService();
                break;
            case R.id.tv_reservation_customer_service:
                openCustomerService();
                break;
            // The empty selector and the filled time row open the same dialog, so a chosen time
            // can be changed.
            case R.id.ll_reservation_time:
            case R.id.ll_reservation_time_selector:
                showTimeDialog();
                break;
            // The cut layout also reopens the picker, so a chosen patient can be replaced.
            case R.id.ll_reservation_people_selector:
            case R.id.ll_reservation_people_cut:
                selectPatient();
                break;
            case R.id.iv_reservation_advisory_notice:
                toggleAgreement();
                break;
            case R.id.tv_reservation_consult:
                openConsultAnnouncement();
                break;
            case R.id.btn_reservation_confirm:
                submit();
                break;
        }
    }

    /**
     * The dialog allows dates from now up to the last day of 2099 and always opens at the current
     * time rather than at an earlier choice; the chosen date and slot are written into
     * appointment, and the placeholder selector is swapped for the filled time row.
     */
    private void showTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        // 31 December 2099 is the dialog's upper bound.
        Calendar endDate = new GregorianCalendar(2099, Calendar.DECEMBER, 31);
        Calendar selectedDate = Calendar.getInstance();
        DialogHelper.showAppointmentTimeDialog(context, calendar.getTime(), endDate.getTime(), selectedDate.getTime(), new DialogHelper.DateTimeListener() {
            @Override
            public void onDateTimeSelected(Date data, int time) {
                appointment.date = data;
                timeText.setText(DateUtils.formatDateChinese(data));
                timeSelectorLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                // The slot arrives as an int, and getFormatTime turns it into the text shown
                // beside the date.
                appointment.time = time;
                timeAmText.setText(appointment.getFormatTime(context));
            }
        });
    }

    private void selectPatient() {
        // Without a logged-in user the picker is not opened and the login screen is shown instead.
        if (loadCurrentUser()) {
            Intent intent = new Intent(context, PatientListActivity.class);
            intent.putExtra("key_type", 3);
            // Request code 100 is the value onActivityResult checks to recognise the picker's
            // reply.
            startActivityForResult(intent, 100);
        } else {
            navigateToLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the current patient untouched.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 100) {
                    Parcelable parcelable = data.getParcelableExtra("response_patient_key");
                    // The instanceof test also rejects a result whose payload is some other
                    // Parcelable type.
                    if (parcelable != null && parcelable instanceof YGPatient) {
                        appointment.patient = (YGPatient) parcelable;
                        updatePatientInfo();
                    }
                }
                break;
        }
    }

    /**
     * Switches between the empty selector and the patient summary; empty name, phone or ID fields
     * leave whatever text those views already held, and the ID is shown masked.
     */
    private void updatePatientInfo() {
        if (appointment.patient != null) {
            peopleSelectorLayout.setVisibility(View.GONE);
            cutLayout.setVisibility(View.VISIBLE);
            peopleCutLayout.setVisibility(View.VISIBLE);
            if (!StringUtils2.isNullOrEmpty(appointment.patient.name)) {
                nameText.setText(appointment.patient.name);
            }
            if (!StringUtils2.isNullOrEmpty(appointment.patient.phone)) {
                phoneText.setText(appointment.patient.phone);
            }
            if (!StringUtils2.isNullOrEmpty(appointment.patient.idCode)) {
                idCardText.setText(StringUtils2.maskIdCard(appointment.patient.idCode));
            }
        } else {
            peopleSelectorLayout.setVisibility(View.VISIBLE);
            cutLayout.setVisibility(View.GONE);
            peopleCutLayout.setVisibility(View.GONE);
        }
    }

    private void callCustomerService() {
        // Reads the number from the "yg_config" preferences under "customerPhoneNumInServer",
        // falling back to the number bundled in string resources when nothing is stored.
        String phoneNum = SpUtils.getString2(this, "yg_config", "customerPhoneNumInServer", getResources().getString(R.string.a_reservation_info_num));
        DialUtil.dialNumber(context, phoneNum);
    }

    /**
     * Keeps the icon's activated state in step with agreed, so the drawn state always matches what
     * submit checks.
     */
    private void toggleAgreement() {
        agreed = !agreed;
        advisoryIcon.setActivated(agreed);
    }

    private void openConsultAnnouncement() {
        Intent intent = new Intent(context, AnnouncementActivity.class);
        intent.putExtra("model", "consult");
        intent.putExtra("title", getString(R.string.nav_title_consult_announcement));
        startActivity(intent);
    }

    private void openCustomerService() {
        // Only records an analytics event with this label; nothing is opened or dialled.
        ServiceEventTracker.trackHomeEvent(this, "预约确认单_联系客服");
    }

    /**
     * When the notice is not accepted only a toast is shown; otherwise a loading indicator covers
     * the request, which sends the whole appointment along with its id.
     */
    private void submit() {
        if (!agreed) {
            ToastUtils.showTextResource(this, R.string.a_reservation_please_select_consult);
        } else {
            showLoading();
            AppointmentApi.updateAppointment(appointment, appointment.id, new HttpResponseHandler<YGUserAppointment>() {
                @Override
                public void handleData(YGUserAppointment yguser_response) {
                    dismissLoading();
                    // The detail screen gets the id from the server's response, not from the local
                    // appointment.
                    openDetail(yguser_response);
                }

                @Override
                public void onErrorResponse(HttpError error) {
                    // The base handler runs first, then the loading indicator is removed, and the
                    // screen stays open so the user can retry.
                    super.onErrorResponse(error);
                    dismissLoading();
                }
            });
        }
    }

    /**
     * The parameter shadows the appointment field, so this method sees only the server's response.
     */
    private void openDetail(YGUserAppointment appointment) {
        Intent intent = new Intent(context, AppointmentDetailActivity.class);
        intent.putExtra("key_appointment_id", appointment.id);
        startActivity(intent);
        // Finishing here means going back from the detail screen does not return to this
        // confirmation.
        finish();
    }

    /**
     * Back opens a confirmation dialog instead of leaving at once; the real back only happens when
     * the dialog reports action 1, and any other value keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        String hint = getResources().getString(R.string.a_reservation_back_info_phone);
        String leftText = getResources().getString(R.string.a_reservation_back_cancel);
        String rightText = getResources().getString(R.string.dialog_true);
        DialogHelper.showOrdinaryDialog(context, "", hint, leftText, rightText, false, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int which) {
                switch (which) {
                    case 1:
                        // The qualified super call is needed because this runs inside an anonymous
                        // listener, and calling onBackPressed directly would just show the dialog
                        // again.
                        ReservationConfirmPhoneActivity.super.onBackPressed();
                        break;
                }
            }
        });
    }

}
