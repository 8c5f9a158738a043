package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUserAppointment;

/**
 * 退款中
 */
public class RefundingAppointmentStatus extends AppointmentStatus {

    public RefundingAppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        super(context, appointment, eventSource);
    }

    @Override
    public void refreshView() {
        // Nothing is refreshed unless all fields used below are set and cell or detailActivity
        // exists.
        if (context != null && appointment != null && appointment.createdAt != null && eventSource != null && payInfoView != null &&
                (cell != null || detailActivity != null)) {
            setTitle(R.string.appointment_refunding);
            setStatusColor(R.color.appointment_normal);
            // A null or unknown type hides payInfoView, since the literal-first equals never
            // throws.
            if ("ONLINE".equals(appointment.type)) {
                payInfoView.setVisibility(View.VISIBLE);
                // Online appointments show the refunding text in the pay info as well as in the
                // title.
                setPayInfoText(R.string.appointment_refunding);
            } else if ("PHONE".equals(appointment.type)) { //电话
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_hospital_pay);
            } else {
                payInfoView.setVisibility(View.GONE);
            }
            // Stops a countdown that may still be running, such as the registration-fee one.
            if (countdownTimer != null)
                countdownTimer.stop();
            // When both are bound, only cell is touched.
            if (cell != null) {
                cell.hideView(R.id.v_appointment);
                cell.hideView(R.id.tv_appointment_record_pay);
            } else {
                if (cellOnlyView != null)
                    cellOnlyView.setVisibility(View.GONE);
                showActions("", "appointmentAgain");
            }
        }
    }
}
