package cn.valmevex.mydoctor.activity.appointment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CommentDoctorAndHospitalActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.appointment.status.AppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.CanceledAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.CancelledNoPaymentAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.CommentedAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.ConfirmedAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.DoctorCancelAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.FailedAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.PaidAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.RefundAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.RefundingAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitCommentAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitDoctorAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitMedicalFeeAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitRegistrationFeeAppointmentStatus;
import cn.valmevex.mydoctor.behavior.pay.AppointmentPayBehavior;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.receiver.AppointmentRefreshReceiver;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 预约详情：显示一条预约单(医院、科室、医生、就诊人、就诊时间、费用)和它的状态，
 * 按状态提供取消预约、缴纳挂号费、缴纳诊金、评价、再次预约等操作。
 * Intent: "key_appointment_id" (必需), "key_appointment" (可先显示的预约单),
 * "key_is_pay_succeed" (刚支付完成), "type" (从通知打开时为 notification，返回时回到首页)。
 */
public class AppointmentDetailActivity extends BaseActivity implements View.OnClickListener {

    private String appointmentId;
    private String startType;
    private YGUserAppointment appointment;

    private TextView stateView;
    private TextView payInfoView;
    private View feeLayout;
    private Button leftButton;
    private Button rightButton;

    private String leftAction;
    private String rightAction;

    private CountdownTextTimer timer;
    private AppointmentStatus currentStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.a_appointment_detail;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_appointment_detail));
    }

    @Override
    protected void initData() {
        stateView = (TextView) findViewById(R.id.tv_appointment_detail_state);
        payInfoView = (TextView) findViewById(R.id.tv_appointment_detail_pay_info);
        feeLayout = findViewById(R.id.ll_appointment_detail_fee);
        leftButton = (Button) findViewById(R.id.btn_appointment_detail_left);
        rightButton = (Button) findViewById(R.id.btn_appointment_detail_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        timer = new CountdownTextTimer();
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            appointmentId = intent.getStringExtra("key_appointment_id");
            startType = intent.getStringExtra("type");
            YGUserAppointment passed = intent.getParcelableExtra("key_appointment");
            if (passed != null) {
                bindAppointment(passed);
            }
            if (intent.getBooleanExtra("key_is_pay_succeed", false)) {
                ToastUtils.showTextResource(context, R.string.a_appointment_detail_pay_succeed);
            }
        }
        if (StringUtils2.isNullOrEmpty(appointmentId)) {
            finish();
            return;
        }
        loadAppointment();
    }

    private void loadAppointment() {
        showLoading();
        AppointmentApi.getAppointment(appointmentId, new HttpResponseHandler<YGUserAppointment>() {
            @Override
            public void handleData(YGUserAppointment data) {
                dismissLoading();
                bindAppointment(data);
            }

            @Override
            public void onErrorResponse(com.chinaway.framework.swordfish.network.http.HttpError error) {
                dismissLoading();
                super.onErrorResponse(error);
            }
        });
    }

    private void bindAppointment(YGUserAppointment data) {
        if (data == null) {
            return;
        }
        appointment = data;
        setText(R.id.tv_appointment_detail_hospital, data.hospitalName);
        setText(R.id.tv_appointment_detail_department, data.departmentName);
        setText(R.id.tv_appointment_detail_doctor, data.doctorName);
        setText(R.id.tv_appointment_detail_patient, data.patientName);
        String visitTime = null;
        if (data.date != null) {
            visitTime = DateUtils.formatDateChinese(data.date) + " " + data.getFormatTime(context);
        }
        setText(R.id.tv_appointment_detail_time, visitTime);
        setText(R.id.tv_appointment_detail_created, data.createdAt == null ? null : DateUtils.formatDateTimeChinese(data.createdAt));
        setText(R.id.tv_appointment_detail_price, NumberFormatUtils.formatCentsAsYuan(data.ygPrice, getString(R.string.a_appointment_detail_price_format)));
        if ("MANUAL".equals(data.type)) {
            feeLayout.setVisibility(View.GONE);
        }

        showActions("", "");
        AppointmentStatus status = createStatus(data);
        if (status != null) {
            setStatus(status);
        } else {
            timer.stop();
            stateView.setText(data.state);
        }
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(StringUtils2.isNullOrEmpty(text) ? getString(R.string.a_appointment_detail_none) : text);
    }

    /**
     * 按预约单状态选择状态处理；未知状态返回 null
     */
    private AppointmentStatus createStatus(YGUserAppointment data) {
        if (data.state == null) {
            return null;
        }
        String source = "appointment_detail";
        switch (data.state) {
            case "USER_CANCEL":
                return new CanceledAppointmentStatus(this, data, source);
            case "WAIT_GH_FEE":
                if (data.expired()) {
                    return new CancelledNoPaymentAppointmentStatus(this, data, source);
                }
                return new WaitRegistrationFeeAppointmentStatus(this, data, source);
            case "WAIT_DOCTOR":
                return new WaitDoctorAppointmentStatus(this, data, source);
            case "DOCTOR_CANCEL":
                return new DoctorCancelAppointmentStatus(this, data, source);
            case "DOCTOR_CONFIRMED":
                return new ConfirmedAppointmentStatus(this, data, source);
            case "FAILED":
                return new FailedAppointmentStatus(this, data, source);
            case "WAIT_MEDICAL_FEE":
                return new WaitMedicalFeeAppointmentStatus(this, data, source);
            case "MEDICAL_FEE_PAID":
                return new PaidAppointmentStatus(this, data, source);
            case "REFUNDING":
                return new RefundingAppointmentStatus(this, data, source);
            case "REFUND":
                return new RefundAppointmentStatus(this, data, source);
            case "WAIT_COMMENT":
                return new WaitCommentAppointmentStatus(this, data, source);
            case "COMMENTED":
                return new CommentedAppointmentStatus(this, data, source);
        }
        return null;
    }

    /**
     * 挂号费过期后显示的状态
     */
    public AppointmentStatus getExpiredStatus() {
        if (appointment == null) {
            return null;
        }
        return new CancelledNoPaymentAppointmentStatus(this, appointment, "appointment_detail");
    }

    /**
     * 换上新的状态处理并刷新
     */
    public void setStatus(AppointmentStatus status) {
        if (status == null) {
            return;
        }
        currentStatus = status;
        currentStatus.bindDetail(this, findViewById(R.id.v_appointment_detail_cell_only));
        currentStatus.bindStateView(stateView);
        currentStatus.bindPayInfoView(payInfoView);
        currentStatus.bindTimer(timer);
        currentStatus.refreshView();
    }

    /**
     * 底部两个操作按钮，空字符串的一侧隐藏
     */
    public void showActions(String left, String right) {
        leftAction = left;
        rightAction = right;
        bindActionButton(leftButton, left);
        bindActionButton(rightButton, right);
        findViewById(R.id.ll_appointment_detail_actions).setVisibility(
                StringUtils2.isNullOrEmpty(left) && StringUtils2.isNullOrEmpty(right) ? View.GONE : View.VISIBLE);
    }

    private void bindActionButton(Button button, String action) {
        int textId = 0;
        if (action != null) {
            switch (action) {
                case "cancelAppointment":
                    textId = R.string.a_appointment_detail_action_cancel;
                    break;
                case "payAppointment_fee":
                    textId = R.string.a_appointment_detail_action_pay_fee;
                    break;
                case "payMedicalFee":
                    textId = R.string.a_appointment_detail_action_pay_medical;
                    break;
                case "commentNow":
                    textId = R.string.a_appointment_detail_action_comment;
                    break;
                case "appointmentAgain":
                    textId = R.string.a_appointment_detail_action_again;
                    break;
            }
        }
        if (textId == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(textId);
        }
    }

    @Override
    public void onClick(View v) {
        if (appointment == null) {
            return;
        }
        if (v.getId() == R.id.btn_appointment_detail_left) {
            doAction(leftAction);
        } else if (v.getId() == R.id.btn_appointment_detail_right) {
            doAction(rightAction);
        }
    }

    private void doAction(String action) {
        if (action == null) {
            return;
        }
        switch (action) {
            case "cancelAppointment":
                cancelAppointment();
                break;
            case "payAppointment_fee":
                pay("appointment", appointment.ygPrice, new AppointmentPayBehavior(appointment), appointment.createdAt);
                break;
            case "payMedicalFee":
                pay("medical", appointment.medicalPrice, new AppointmentPayBehavior(), null);
                break;
            case "commentNow":
                Intent commentIntent = new Intent(this, CommentDoctorAndHospitalActivity.class);
                commentIntent.putExtra("appointment", appointment.id);
                if (appointment.doctor != null) {
                    commentIntent.putExtra("doctor", appointment.doctor.id);
                }
                if (appointment.hospital != null) {
                    commentIntent.putExtra("hospital", appointment.hospital.id);
                }
                startActivity(commentIntent);
                break;
            case "appointmentAgain":
                if (appointment.doctor != null && !StringUtils2.isNullOrEmpty(appointment.doctor.id)) {
                    Intent doctorIntent = new Intent(this, DoctorDetailActivity.class);
                    doctorIntent.putExtra("id", appointment.doctor.id);
                    if (appointment.hospital != null) {
                        doctorIntent.putExtra("hospitalId", appointment.hospital.id);
                    }
                    startActivity(doctorIntent);
                } else if (appointment.hospital != null) {
                    Intent hospitalIntent = new Intent(this, HospitalDetailActivity.class);
                    hospitalIntent.putExtra("id", appointment.hospital.id);
                    startActivity(hospitalIntent);
                }
                break;
        }
    }

    private void pay(String commodityType, int amount, AppointmentPayBehavior behavior, java.util.Date createTime) {
        if (amount <= 0) {
            ToastUtils.showTextResource(context, R.string.a_spm_error_money);
            return;
        }
        PayEntity payEntity = new PayEntity();
        payEntity.title = appointment.hospitalName;
        payEntity.commodityId = appointment.id;
        payEntity.commodityType = commodityType;
        payEntity.behavior = behavior;
        payEntity.createTime = createTime;
        payEntity.amount = amount;
        Intent intent = new Intent(this, SelectPaymentMethodActivity.class);
        intent.putExtra("pay_entity_key", payEntity);
        startActivity(intent);
    }

    private void cancelAppointment() {
        showLoading();
        AppointmentApi.cancelAppointment(appointment.id, new HttpResponseHandler<YGUserAppointment>() {
            @Override
            public void handleData(YGUserAppointment data) {
                dismissLoading();
                bindAppointment(data);
                Intent intent = new Intent(AppointmentRefreshReceiver.ACTION_APPOINTMENT_REFRESH);
                intent.putExtra(AppointmentRefreshReceiver.KEY_APPOINTMENT, data);
                sendBroadcast(intent);
            }

            @Override
            public void onErrorResponse(com.chinaway.framework.swordfish.network.http.HttpError error) {
                dismissLoading();
                super.onErrorResponse(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (StringKeys.notificationType.equals(startType)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
