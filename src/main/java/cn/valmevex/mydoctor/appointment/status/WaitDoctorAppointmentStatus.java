package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUserAppointment;

/**
 * 等待接诊
 */
public class WaitDoctorAppointmentStatus extends AppointmentStatus {

    public WaitDoctorAppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        super(context, appointment, eventSource);
    }

    @Override
    public void refreshView() {
        // Skip the refresh unless every field used below is set and cell or detailActivity exists.
        if (context != null && appointment != null && appointment.createdAt != null && eventSource != null && payInfoView != null &&
                (cell != null || detailActivity != null)) {
            setTitle(R.string.appointment_wait_doctor);
            setStatusColor(R.color.appointment_normal);
            // A null or unknown type falls through to hide payInfoView.
            if ("ONLINE".equals(appointment.type)) {
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_paid);
            } else if ("PHONE".equals(appointment.type)) { //电话
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_hospital_pay);
            } else {
                payInfoView.setVisibility(View.GONE);
            }
            // Stops any countdown still running, such as the registration-fee one.
            if (countdownTimer != null)
                countdownTimer.stop();
            // cell takes precedence when both are bound.
            if (cell != null) {
                cell.hideView(R.id.v_appointment);
                cell.hideView(R.id.tv_appointment_record_pay);
            } else {
                if (cellOnlyView != null)
                    cellOnlyView.setVisibility(View.GONE);
                // This status shows cancelAppointment instead of appointmentAgain.
                showActions("", "cancelAppointment");
            }
        }
    }
}
