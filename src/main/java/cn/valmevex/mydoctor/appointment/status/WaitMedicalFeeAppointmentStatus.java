/*
 * Renders an appointment that is waiting for the medical fee. It sets the title and status colour,
 * picks the pay-info text from appointment.type, and stops any running countdown. If a cell is
 * bound, it shows the cell's pay button wired to PayMedicalPrice; if only the detail activity is
 * bound, it hides cellOnlyView and offers payMedicalFee.
 */
package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;

/**
 * 待缴纳诊金
 */
public class WaitMedicalFeeAppointmentStatus extends AppointmentStatus {

    public WaitMedicalFeeAppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        super(context, appointment, eventSource);
    }

    @Override
    public void refreshView() {
        // Skip the refresh unless every field used below is set and cell or detailActivity exists.
        if (context != null && appointment != null && appointment.createdAt != null && eventSource != null && payInfoView != null &&
                (cell != null || detailActivity != null)) {
            setTitle(R.string.appointment_wait_medical_fee);
            setStatusColor(R.color.appointment_normal);
            // A null or unknown type falls through to hide payInfoView; the literal-first equals
            // never throws.
            if ("ONLINE".equals(appointment.type)) {
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_paid);
            } else if ("PHONE".equals(appointment.type)) { //电话
                payInfoView.setVisibility(View.VISIBLE);
                setPayInfoText(R.string.appointment_hospital_pay);
            } else {
                payInfoView.setVisibility(View.GONE);
            }
            // Any running countdown is stopped, since this status shows none.
            if (countdownTimer != null)
                countdownTimer.stop();
            // Unlike the cancelled, refunded and waiting statuses, the cell shows v_appointment
            // and the pay button instead of hiding them.
            if (cell != null) {
                cell.showView(R.id.v_appointment);
                cell.showView(R.id.tv_appointment_record_pay);

                cell.setClickAction(R.id.tv_appointment_record_pay, "PayMedicalPrice");
                // The button text is the medical-fee string resource formatted with
                // appointment.medicalPrice.
                cell.setText(R.id.tv_appointment_record_pay, NumberFormatUtils.formatCentsAsYuan(appointment.medicalPrice, context.getResources().getString(R.string.appointment_pay_medical_fee)));
            } else {
                if (cellOnlyView != null)
                    cellOnlyView.setVisibility(View.GONE);
                // On the detail screen, payMedicalFee is the only action, passed as the second
                // argument with the first left empty.
                showActions("", "payMedicalFee");
            }
        }
    }
}
