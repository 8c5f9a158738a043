package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUserAppointment;

/**
 * 待评论
 */
public class WaitCommentAppointmentStatus extends AppointmentStatus {

    public WaitCommentAppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        super(context, appointment, eventSource);
    }

    @Override
    public void refreshView() {
        // Nothing is refreshed unless all fields used below are set and cell or detailActivity
        // exists.
        if (context != null && appointment != null && appointment.createdAt != null && eventSource != null && payInfoView != null &&
                (cell != null || detailActivity != null)) {
            setTitle(R.string.appointment_detail_wait_comment);
            setStatusColor(R.color.appointment_normal);
            // A null or unknown type hides payInfoView rather than throwing.
            if ("ONLINE".equals(appointment.type)) {
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_paid);
            } else if ("PHONE".equals(appointment.type)) { //电话
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_hospital_pay);
            } else {
                payInfoView.setVisibility(View.GONE);
            }
            // Stops a countdown that may still be running, such as the registration-fee one.
            if (countdownTimer != null)
                countdownTimer.stop();
            // cell is used whenever present; detailActivity only gets the cellOnlyView change and actions.
            if (cell != null) {
                cell.hideView(R.id.v_appointment);
                cell.hideView(R.id.tv_appointment_record_pay);
            } else {
                if (cellOnlyView != null)
                    cellOnlyView.setVisibility(View.GONE);
                // This status shows commentNow instead of appointmentAgain.
                showActions("", "commentNow");
            }
        }
    }
}
