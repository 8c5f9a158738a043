/*
 * Shows a confirmation screen for booking an online doctor appointment and submits it. The static
 * start method serializes a YGUserAppointment holding the department doctor, the doctor and a
 * register type to JSON and launches the screen by intent action. When no user is logged in, it
 * launches the login action instead. On setup the appointment is restored from that JSON, from
 * separate string extras when ParcelErrorFlag reports an error, or else from a parcelable extra,
 * and the doctor, price, discount and disclaimer views are filled. The time dialog and the patient
 * list screen both write into the shared appointment field, and the pay button posts it once a
 * patient is chosen and consent is given; an online appointment with a positive price then goes on
 * to payment selection.
 */
package cn.valmevex.mydoctor.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.activity.system.AnnouncementActivity;
import cn.valmevex.mydoctor.behavior.pay.AppointmentPayBehavior;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.PriceViewUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.analytics.ParcelErrorFlag;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.utils.stats.AppointmentEventLogger;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.google.gson.Gson;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * 预约确认
 */
public class ReservationConfirmOnlineActivity extends BaseEaseMobActivity implements View.OnClickListener {

    private TextView doctorName;//医生名称
    private TextView hospitalName;//医院名称
    private TextView departmentName;//科室名字
    private LinearLayout timeSelector;//选择时间
    private TextView timeValue;//预约时间
    private LinearLayout timeLayout;//预约时间布局
    private TextView timeAmText;//预约上下午显示

    private TextView ygPriceText;
    private TextView priceText;

    private LinearLayout discountLayout;//优惠布局

    private LinearLayout patientSelector;//选择就诊人
    private RelativeLayout patientInfoLayout;//就诊人信息
    private TextView patientName;//就诊人名字
    private TextView patientPhone;//就诊人手机
    private TextView patientIdCard;//就诊人身份证
    private LinearLayout patientCutLayout;//选择就诊人改变布局

    private LinearLayout defaultInfoLayout;//默认显示信息
    private TextView reservationNum;//客户服务电话
    private LinearLayout detailsLayout;//预约顾问信息
    private TextView disclaimerText;//预约顾问免责声明
    private ImageView mNoticeIcon;//预约顾问须知
    private TextView consultText;//预约顾问须知点击事件

    private TextView customerServiceText;//联系客服
    private TextView ygPriceConfirmText;//确认金额金额
    private TextView priceConfirmText;//确认定/专家价格
    private Button mPayButton;//确认按钮

    /**
     * Consent flag that submitAppointment requires to be true. The field starts false,
     * initListeners flips it once, and each tap on the notice icon flips it again through
     * toggleConsent.
     */
    private boolean agreed;//是否同意预约顾问须知
    /**
     * Shared booking state, built in initListeners and then mutated in place: the time dialog sets
     * date and time, and the patient result sets patient. submitAppointment sends this same object
     * as it stands.
     */
    private YGUserAppointment appointment;

    @Override
    protected int getLayoutId() {
        return R.layout.a_reservation_confirm_online;
    }

    /**
     * Targets the screen by intent action rather than by class. When logged in, the action opens
     * this screen directly. Otherwise the login action is used and this screen's action rides
     * along under target_intent_action_key. In both cases the appointment JSON is stored under the
     * key that initListeners reads first.
     */
    public static void start(Context context, YGDepartmentDoctor departmentDoctor,
                             YGDoctor doctor) {
        Intent intent = new Intent();
        if (isUserLoggedIn()) {
            intent.setAction("cn.valmevex.mydoctor.intent.action.other.ReservationConfirmOnline");
        } else {
            intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
            intent.putExtra("target_intent_action_key", "cn.valmevex.mydoctor.intent.action.other.ReservationConfirmOnline");
        }

        YGUserAppointment info = new YGUserAppointment();
        info.departmentDoctor = departmentDoctor;
        info.doctor = doctor;
        // initListeners shows the JSON-restored appointment only when registerType is non-empty,
        // together with both doctor objects, so this value must stay non-empty.
        info.registerType = "DOCTOR";
        intent.putExtra("reservation_info_yguserappointmen_key", new Gson().toJson(info));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * Sets only the navigation bar; the view fields are bound in initData, and initListeners
     * dereferences them, so it depends on initData having run before it.
     */
    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(getString(R.string.nav_title_reservation_confirm_online));
    }

    @Override
    protected void initData() {
        doctorName = (TextView) findViewById(R.id.tv_reservation_doctor_name);
        hospitalName = (TextView) findViewById(R.id.tv_reservation_hospital);
        departmentName = (TextView) findViewById(R.id.tv_reservation_section);
        timeSelector = (LinearLayout) findViewById(R.id.ll_reservation_time_selector);
        timeLayout = (LinearLayout) findViewById(R.id.ll_reservation_time);
        timeValue = (TextView) findViewById(R.id.tv_reservation_time);
        timeAmText = (TextView) findViewById(R.id.tv_reservation_time_am);
        ygPriceText = (TextView) findViewById(R.id.tv_yg_price);
        priceText = (TextView) findViewById(R.id.tv_price);
        discountLayout = (LinearLayout) findViewById(R.id.ll_reservation_discount);
        patientSelector = (LinearLayout) findViewById(R.id.ll_reservation_people_selector);
        patientInfoLayout = (RelativeLayout) findViewById(R.id.rl_reservation_cut);
        patientName = (TextView) findViewById(R.id.tv_reservation_people_name);
        patientPhone = (TextView) findViewById(R.id.tv_reservation_people_phone);
        patientIdCard = (TextView) findViewById(R.id.tv_reservation_people_id_card);
        patientCutLayout = (LinearLayout) findViewById(R.id.ll_reservation_people_cut);
        defaultInfoLayout = (LinearLayout) findViewById(R.id.ll_reservation_default_info);
        reservationNum = (TextView) findViewById(R.id.tv_reservation_info_num);
        detailsLayout = (LinearLayout) findViewById(R.id.ll_reservation_info_details);
        disclaimerText = (TextView) findViewById(R.id.tv_reservation_info_details);
        mNoticeIcon = (ImageView) findViewById(R.id.iv_reservation_advisory_notice);
        consultText = (TextView) findViewById(R.id.tv_reservation_consult);
        customerServiceText = (TextView) findViewById(R.id.tv_reservation_customer_service);
        ygPriceConfirmText = (TextView) findViewById(R.id.tv_yg_price_confirm);
        priceConfirmText = (TextView) findViewById(R.id.tv_price_confirm);
        mPayButton = (Button) findViewById(R.id.btn_pay);
    }

    /**
     * Replaces the stored intent so later getIntent calls see the new extras; this method itself
     * does not re-read them or refresh the views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void initListeners() {
        setClickListeners();
        initLoginCallback();
        loginEaseMob();
        // Flips agreed from its initial false to true, so the consent icon starts activated and a
        // later tap on it clears consent.
        toggleConsent();

        // Three restore paths are tried in order: the JSON extra from start, then the separate
        // string extras when the parcel error flag is set, then the parcelable extra.
        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra("reservation_info_yguserappointmen_key");
            // The appointment is displayed and tracked only when both doctor objects and the
            // register type are all present.
            if (!TextUtils.isEmpty(json)) {
                appointment = new Gson().fromJson(json, YGUserAppointment.class);
                if (appointment.departmentDoctor != null
                        && appointment.doctor != null
                        && !StringUtils2.isNullOrEmpty(appointment.registerType)) {
                    showAppointment();
                    trackHospital(appointment);
                }

            } else if (ParcelErrorFlag.isParcelError(context)) {
                appointment = new YGUserAppointment();
                try {
                    JSONObject departmentDoctorJson = new JSONObject(intent.getStringExtra(
                            "reservation_info_department_doctor_str"));
                    appointment.departmentDoctor = JsonEntityMapper.
                            jsonToEntity(departmentDoctorJson, YGDepartmentDoctor.class);
                    JSONObject doctorJson = new JSONObject(intent.getStringExtra(
                            "reservation_info_doctor_str"));
                    appointment.doctor = JsonEntityMapper.jsonToEntity(
                            doctorJson, YGDoctor.class);
                    appointment.registerType = JsonEntityMapper.parseJson(intent.getStringExtra(
                            "reservation_info_register_type")).toString();
                } catch (Exception e) {
                    // finish only marks the activity to close, so execution continues to the check
                    // below. The field whose parse threw stays null, so that check also takes its
                    // failure branch.
                    e.printStackTrace();
                    ParcelErrorFlag.setParcelError(context);
                    finish();
                }
                if (appointment.departmentDoctor == null
                        || appointment.doctor == null
                        || StringUtils2.isNullOrEmpty(appointment.registerType)) {
                    ParcelErrorFlag.setParcelError(context);
                    finish();
                } else {
                    showAppointment();
                    trackHospital(appointment);
                }

            } else {
                // When this parcelable is missing, the failure is recorded with ParcelErrorFlag,
                // the same flag that selects the string-extra path above.
                appointment = intent.getParcelableExtra("reservationInfo");
                if (appointment != null) {
                    showAppointment();
                    trackHospital(appointment);
                } else {
                    ParcelErrorFlag.setParcelError(context);
                    finish();
                }
            }
        } else {
            ParcelErrorFlag.setParcelError(context);
            finish();
        }
        // This is a second registration of the same listener on the same views; setOnClickListener
        // replaces the previous listener, so each tap still produces one callback.
        setClickListeners();
    }

    private void setClickListeners() {
        timeSelector.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        patientSelector.setOnClickListener(this);
        patientCutLayout.setOnClickListener(this);
        reservationNum.setOnClickListener(this);
        mNoticeIcon.setOnClickListener(this);
        consultText.setOnClickListener(this);
        customerServiceText.setOnClickListener(this);
        mPayButton.setOnClickListener(this);
    }

    /**
     * doctor and departmentDoctor are null-checked here, but showSale and showDisclaimer
     * dereference departmentDoctor, its sales list and its hospital directly. Both price pairs
     * show the same ygPrice and price values: one in the confirmation bar and one in the price
     * row.
     */
    private void showAppointment() {
        if (appointment.doctor != null) {
            doctorName.setText(appointment.doctor.name);
        }
        if (appointment.departmentDoctor != null) {
            hospitalName.setText(appointment.departmentDoctor.hospital.name);
            departmentName.setText(appointment.departmentDoctor.department.name);
        }

        if (appointment.departmentDoctor != null) {
            PriceViewUtils.setPriceDisplay(context, ygPriceConfirmText, priceConfirmText, appointment.departmentDoctor.ygPrice,
                    appointment.departmentDoctor.price);
            PriceViewUtils.setPriceDisplay(context, ygPriceText, priceText, appointment.departmentDoctor.ygPrice,
                    appointment.departmentDoctor.price);
        }
        showSale();
        showDisclaimer();
    }

    /**
     * Renders only the first sale, even when the list holds several. Each call appends a new
     * inflated row to discountLayout, so repeated calls stack rows. The sale name's background
     * must be a GradientDrawable, because it is cast and then recolored.
     */
    private void showSale() {
        if (appointment.departmentDoctor.sales.size() != 0) {
            LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.inflate_hospital_sale, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = (TextView) layout.findViewById(R.id.tv_sale_name);
            TextView title = (TextView) layout.findViewById(R.id.tv_sale_title);
            title.setVisibility(View.VISIBLE);
            textView.setText(appointment.departmentDoctor.sales.get(0).name);
            title.setText(appointment.departmentDoctor.sales.get(0).title);
            int color = ColorUtils.parseColor(appointment.departmentDoctor.sales.get(0).colorHEX);
            GradientDrawable gd = (GradientDrawable) textView.getBackground();
            gd.setStroke((int) getResources().getDimension(R.dimen.normal_width_1), color);
            // A color value of 0 is fully transparent ARGB, so only the stroke, drawn in the
            // sale's parsed color, stays visible around the name.
            gd.setColor(0);
            textView.setTextColor(color);
            title.setTextColor(getResources().getColor(R.color.color_normal_4));
            discountLayout.addView(layout, lp);
        }
    }

    /**
     * Exactly one of the two blocks is visible. A non-empty hospital disclaimer replaces the
     * default info block, which holds the customer service number, and an empty or null one brings
     * the default back.
     */
    private void showDisclaimer() {
        if (!StringUtils2.isNullOrEmpty(appointment.departmentDoctor.hospital.disclaimer)) {
            defaultInfoLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
            disclaimerText.setText(appointment.departmentDoctor.hospital.disclaimer);
        } else {
            defaultInfoLayout.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The time and patient actions each have two ids, so the empty selector and the filled-in
     * layout both reopen the same picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reservation_info_num:
                dialCustomerService();
                break;
            case R.id.tv_reservation_customer_service:
                contactCustomerService();
                break;
            case R.id.ll_reservation_time_selector:
            case R.id.ll_reservation_time:
                showTimePicker();
                break;
            case R.id.ll_reservation_people_selector:
            case R.id.ll_reservation_people_cut:
                choosePatient();
                break;
            case R.id.iv_reservation_advisory_notice:
                toggleConsent();
                break;
            case R.id.tv_reservation_consult:
                openConsultAnnouncement();
                break;
            case R.id.btn_pay:
                submitAppointment();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog range runs from the current moment to the end of 2099, starting at now. Inside
     * the callback, appointment.time is assigned before getFormatTime is called, so the half-day
     * label reflects the newly picked slot. The selector is then hidden in favor of the filled
     * layout.
     */
    private void showTimePicker() {
        Calendar minDate = Calendar.getInstance();//起始时间
        Calendar maxDate = new GregorianCalendar(2099, Calendar.DECEMBER, 31);//结束时间
        Calendar currentDate = Calendar.getInstance();//当前日期
        DialogHelper.showAppointmentTimeDialog(context, minDate.getTime(), maxDate.getTime(), currentDate.getTime(), new DialogHelper.DateTimeListener() {
            @Override
            public void onDateTimeSelected(Date date, int time) {
                appointment.date = date;
                timeValue.setText(DateUtils.formatDateChinese(date));
                timeSelector.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                appointment.time = time;
                timeAmText.setText(appointment.getFormatTime(context));
            }
        });
    }

    /**
     * Request code 100 is the value that onActivityResult matches to read the chosen patient;
     * key_type 3 is passed to the list screen unchanged.
     */
    private void choosePatient() {
        Intent intent = new Intent(context, PatientListActivity.class);
        intent.putExtra("key_type", 3);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request 100 is handled; a cancelled pick leaves any earlier patient
        // in place. The instanceof test rejects any other Parcelable type, and it is also false
        // for null.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 100:
                        Parcelable object = data.getParcelableExtra("response_patient_key");
                        if (object != null && object instanceof YGPatient) {
                            appointment.patient = ((YGPatient) object);
                            showPatient();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * A null patient restores the empty selector. A field that is null or empty on the patient is
     * not written, so that view keeps whatever text it showed before. The ID number is shown only
     * after StringUtils2.maskIdCard.
     */
    private void showPatient() {
        if (appointment.patient != null) {
            patientSelector.setVisibility(View.GONE);
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientCutLayout.setVisibility(View.VISIBLE);
            if (!StringUtils2.isNullOrEmpty(appointment.patient.name)) {
                patientName.setText(appointment.patient.name);
            }
            if (!StringUtils2.isNullOrEmpty(appointment.patient.phone)) {
                patientPhone.setText(appointment.patient.phone);
            }
            if (!StringUtils2.isNullOrEmpty(appointment.patient.idCode)) {
                patientIdCard.setText(StringUtils2.maskIdCard(appointment.patient.idCode));
            }
        } else {
            patientSelector.setVisibility(View.VISIBLE);
            patientInfoLayout.setVisibility(View.GONE);
            patientCutLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The number comes from the customerPhoneNumInServer entry of the yg_config store, falling
     * back to the bundled string resource when the entry is absent.
     */
    private void dialCustomerService() {
        String customerPhone = SpUtils.getString2(this, "yg_config",
                "customerPhoneNumInServer", getResources().getString(R.string.a_reservation_info_num));
        DialUtil.dialNumber(context, customerPhone);
    }

    private void toggleConsent() {
        agreed = !agreed;
        mNoticeIcon.setActivated(agreed);
    }

    private void openConsultAnnouncement() {
        Intent intent = new Intent(context, AnnouncementActivity.class);
        intent.putExtra("model", "consult");
        intent.putExtra("title", getString(R.string.nav_title_consult_announcement));
        startActivity(intent);
    }

    /**
     * Only records a tracking event; no call or chat is opened from here.
     */
    private void contactCustomerService() {
        ServiceEventTracker.trackHomeEvent(this, "预约确认单_联系客服");
    }

    /**
     * The checks run in order: a patient first, then consent, each with its own toast; the picked
     * time is not required. The loading indicator is dismissed on both success and error, and the
     * error path also keeps the handler's default behavior through super.
     */
    private void submitAppointment() {
        if (appointment != null) {
            if (appointment.patient == null) {
                ToastUtils.showTextResource(context, R.string.a_reservation_please_choose_patient);
            } else if (!agreed) {
                ToastUtils.showTextResource(this, R.string.a_reservation_please_select_consult);
            } else {
                showLoading();
                AppointmentApi.submitAppointment(appointment, new HttpResponseHandler<YGUserAppointment>() {
                    @Override
                    public void handleData(YGUserAppointment response) {
                        dismissLoading();
                        onAppointmentSaved(response);
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        super.onErrorResponse(error);
                        dismissLoading();
                    }
                });
            }
        }
    }

    /**
     * Any non-null response opens the appointment list first. Only type ONLINE then starts
     * payment, so the payment screen is launched after the list. This screen finishes in every
     * case, including a null response.
     */
    private void onAppointmentSaved(YGUserAppointment response) {
        if (response != null) {
            openMultiAppointments();
            if (response.type.equals("ONLINE")) {
                startPayment(response);
            }
        }
        finish();
    }

    /**
     * A ygPrice of zero or below, for example 0, only shows the error toast and starts no payment.
     * Otherwise the PayEntity carries ygPrice as the amount, the appointment id with commodity
     * type appointment, and an AppointmentPayBehavior wrapping the response.
     */
    private void startPayment(YGUserAppointment response) {
        if (response.ygPrice <= 0) {
            ToastUtils.showTextResource(context, R.string.a_spm_error_money);
        } else {
            trackHospitalName(response);
            Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
            PayEntity entity = new PayEntity();
            entity.createTime = response.createdAt;
            entity.amount = response.ygPrice;
            entity.behavior = new AppointmentPayBehavior(response);
            entity.commodityId = response.id;
            entity.commodityType = "appointment";
            intent.putExtra("pay_entity_key", entity);
            startActivity(intent);
        }
    }

    private void openMultiAppointments() {
        MultiAppointmentsActivity.start(this, 0);
    }

    /**
     * Back asks for confirmation first. Only actionId 1 leaves, through the outer class's
     * super.onBackPressed, because the call sits inside an anonymous listener; any other action
     * keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        String title = getResources().getString(R.string.a_reservation_back_info);
        String cancel = getResources().getString(R.string.a_reservation_back_cancel);
        String yes = getResources().getString(R.string.dialog_true);
        DialogHelper.showOrdinaryDialog(context, "", title, cancel, yes, false, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int actionId) {
                if (actionId == 1) {
                    ReservationConfirmOnlineActivity.super.onBackPressed();
                }
            }
        });
    }

    /**
     * Logs the order page view only when the whole chain from appointment to hospital name is
     * present and the name is non-empty.
     */
    private void trackHospital(YGUserAppointment appointment) {
        if (appointment != null
                && appointment.departmentDoctor != null
                && appointment.departmentDoctor.hospital != null
                && !StringUtils2.isNullOrEmpty(appointment.departmentDoctor.hospital.name)) {
            AppointmentEventLogger.logOrderPageView(context, appointment.departmentDoctor.hospital.name);
        }
    }

    /**
     * Unlike trackHospital, this reads the flat hospitalName field of the server response rather
     * than departmentDoctor.hospital.
     */
    private void trackHospitalName(YGUserAppointment appointment) {
        if (appointment != null && !StringUtils2.isNullOrEmpty(appointment.hospitalName)) {
            AppointmentEventLogger.logPrePayView(context, appointment.hospitalName);
        }
    }
}
