package cn.valmevex.mydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.model.YGUserAppointment;

/**
 * Receives the "action_appointment_refresh" broadcast. A broadcast carrying a whole appointment
 * under "key_appointment" updates that row; one carrying only an id under
 * "key_appointment_item_id" (sent after the appointment was commented) changes that row's state;
 * one with neither reloads the list.
 */
public abstract class AppointmentRefreshReceiver extends BroadcastReceiver {

    public static final String ACTION_APPOINTMENT_REFRESH = "action_appointment_refresh";
    public static final String KEY_APPOINTMENT = "key_appointment";
    public static final String KEY_APPOINTMENT_ITEM_ID = "key_appointment_item_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_APPOINTMENT_REFRESH.equals(intent.getAction())) {
            return;
        }
        YGUserAppointment appointment = intent.getParcelableExtra(KEY_APPOINTMENT);
        String id = intent.getStringExtra(KEY_APPOINTMENT_ITEM_ID);
        if (appointment != null) {
            onAppointmentUpdated(appointment);
        } else if (id != null) {
            onAppointmentStateChanged(id);
        } else {
            onRefresh();
        }
    }

    public void onAppointmentUpdated(YGUserAppointment appointment) {
    }

    public void onAppointmentStateChanged(String id) {
    }

    public void onRefresh() {
    }
}
