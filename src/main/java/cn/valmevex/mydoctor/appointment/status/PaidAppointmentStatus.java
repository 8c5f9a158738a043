package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUserAppointment;

/**
 * 诊金已支付
 */
public class PaidAppointmentStatus extends AppointmentStatus {

    public PaidAppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        super(context, appointment, eventSource);
    }

    @Override
    public void refreshView() {
        if (context != null && appointment != null && appointment.createdAt != null && eventSource != null && payInfoView != null &&
                (cell != null || detailActivity != null)) {
            setTitle(R.string.appointment_medical_fee_paid);
            setStatusColor(R.color.appointment_normal);
            if ("ONLINE".equals(appointment.type)) {
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_paid);
            } else if ("PHONE".equals(appointment.type)) { //电话
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_hospital_pay);
            } else {
                payInfoView.setVisibility(View.GONE);
            }
            if (countdownTimer != null)
                countdownTimer.stop();
            if (cell != null) {
                cell.hideView(R.id.v_appointment);
                cell.hideView(R.id.tv_appointment_record_pay);
            } else {
                if (cellOnlyView != null)
                    cellOnlyView.setVisibility(View.GONE);
                showActions("", "");
            }
        }
    }
}
