/*
 * Renders an appointment that is waiting for the registration fee, with a countdown measured from
 * its creation time. refreshView starts countdownTimer with a listener. On expiry, the listener
 * fetches an expired status from the cell or the detail activity and installs it in the same
 * place. The refresh then sets the colour and unpaid text, and shows either the cell's payGh
 * button or the cancel and pay actions.
 */
package cn.valmevex.mydoctor.appointment.status;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.constants.CacheConfig;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;

/**
 * 待缴纳挂号费
 */
public class WaitRegistrationFeeAppointmentStatus extends AppointmentStatus {

    public WaitRegistrationFeeAppointmentStatus(Context context, YGUserAppointment appointment, String eventSource) {
        super(context, appointment, eventSource);
    }

    @Override
    public void refreshView() {
        // Unlike the other statuses, a null countdownTimer also skips the whole refresh, because
        // the timer drives this status.
        if (context != null && appointment != null && appointment.createdAt != null && eventSource != null && payInfoView != null && countdownTimer != null &&
                (cell != null || detailActivity != null)) {
            final WaitRegistrationFeeAppointmentStatus self = this;
            // The timer receives the wait-fee label, stateView, appointment.createdAt and
            // CacheConfig.cacheTimeoutMillis; each refresh calls start again on the same timer.
            countdownTimer.start(context.getResources().getString(R.string.appointment_wait_gh_fee), stateView, appointment.createdAt, CacheConfig.cacheTimeoutMillis, new CountdownTextTimer.TimerExpiredListener() {
                @Override
                public void onExpired() { //挂号单过期了，更新一下当前显示状态
                    // The layouts are read again when the timer expires, since either may have
                    // been cleared after it started; cell is preferred when both exist.
                    if (self.cell != null || self.detailActivity != null) {
                        AppointmentStatus expiredStatus = null;
                        if (self.cell != null) {
                            // The cell's default handler is used as the expired status.
                            expiredStatus = self.cell.getDefaultHandler();
                        } else {
                            expiredStatus = self.detailActivity.getExpiredStatus();
                        }
                        // When no expired status comes back, expiry changes nothing.
                        if (expiredStatus != null) {
                            if (self.cell != null) {
                                self.cell.setStateHandler(expiredStatus);
                            } else {
                                self.detailActivity.setStatus(expiredStatus);
                            }
                        }
                    }
                }
            });
            // setTitle is not called for this status, unlike the others.
            setStatusColor(R.color.appointment_in_confirmation);
            // There is no type branch here: every type gets the unpaid text, and payInfoView
            // visibility is left as it was.
            setPayInfoText(R.string.appointment_no_paid);
            // cell takes precedence when both are bound.
            if (cell != null) {
                cell.showView(R.id.v_appointment);
                cell.showView(R.id.tv_appointment_record_pay);

                cell.setClickAction(R.id.tv_appointment_record_pay, "payGh");
                cell.setText(R.id.tv_appointment_record_pay, context.getResources().getString(R.string.appointment_wait_pay));
            } else {
                if (cellOnlyView != null)
                    cellOnlyView.setVisibility(View.GONE);
                // The detail screen gets two actions, cancelAppointment as the first argument and
                // payAppointment_fee as the second.
                showActions("cancelAppointment", "payAppointment_fee");
            }
        }
    }
}
