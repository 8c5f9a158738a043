package cn.valmevex.mydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "phone_hang_up_action" broadcast sent when a phone appointment call has ended
 * (see DepartmentDoctorCell). The extras carry what the call was about: the entity type and JSON
 * of the appointment, its department and its hospital.
 */
public abstract class PhoneStateReceiver extends BroadcastReceiver {

    public static final String ACTION_PHONE_HANG_UP = "phone_hang_up_action";

    /** What the receiver should do with the appointment the call was about. */
    public enum Action {
        Create, Update
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PHONE_HANG_UP.equals(intent.getAction())) {
            return;
        }
        String entity = intent.getStringExtra("intent_entity_key");
        String json = intent.getStringExtra("intent_json_key");
        if (entity == null) {
            onReceive(intent.getStringExtra("intent_appointment_key"), json);
            return;
        }
        onReceive(intent.getStringExtra("intent_appointment_key"),
                intent.getIntExtra("intent_code_key", 0),
                entity, json,
                emptyIfNull(intent.getStringExtra("intent_department_entity_key")),
                intent.getStringExtra("intent_appointment_department_key"),
                emptyIfNull(intent.getStringExtra("intent_hospital_entity_key")),
                intent.getStringExtra("intent_appointment_hospital_key"));
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * action is an {@link Action} name; entity the appointment's entity type (e.g.
     * "AppointmentPhone") and jsonStr its JSON; the department and hospital pairs likewise.
     */
    public abstract void onReceive(String action, int code, String entity, String jsonStr,
                                   String entityDepartment, String departmentJsonStr,
                                   String entityHospital, String hospitalJsonStr);

    /** A broadcast that names no entity: only the action and the JSON it carries. */
    public void onReceive(String action, String data) {
    }
}
