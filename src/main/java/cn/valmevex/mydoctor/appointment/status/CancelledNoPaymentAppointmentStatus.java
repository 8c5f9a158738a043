package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUserAppointment;

/**
 * 已取消，未支付
 */
public class CancelledNoPaymentAppointmentStatus extends AppointmentStatus {

    public CancelledNoPaymentAppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        super(context, appointment, eventSource);
    }

    @Override
    public void refreshView() {
        // Refresh only when every field used below is set and cell or detailActivity exists.
        if (context != null && appointment != null && appointment.createdAt != null && eventSource != null && payInfoView != null &&
                (cell != null || detailActivity != null)) {
            setStatusColor(R.color.appointment_normal);
            setTitle(R.string.appointment_canceled);
            // No ONLINE or PHONE branch here: every type gets this pay-info text, and payInfoView
            // visibility is left unchanged.
            setPayInfoText(R.string.appointment_no_paid);

            // Stops any countdown still running, such as the registration-fee one.
            if (countdownTimer != null)
                countdownTimer.stop();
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
