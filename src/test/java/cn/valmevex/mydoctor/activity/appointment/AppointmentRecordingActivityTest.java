package cn.valmevex.mydoctor.activity.appointment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.AppointmentApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** D4: recording an offline appointment picks hospital, department and doctor from drop-down lists. */
public class AppointmentRecordingActivityTest extends UserTestCase {

    /** Taps the field, waits for its drop-down list to fill and picks the first row. */
    /** Adds a patient for the logged-in user, as the patient screens do, and gives the saved one. */
    private YGPatient addPatient(String phone, String idCode) throws Exception {
        YGPatient patient = new YGPatient();
        patient.name = "林示例";
        patient.phone = phone;
        patient.idCode = idCode;
        final AtomicReference<YGPatient> added = new AtomicReference<>();
        new ApiRequest3("/user/patients", patient, new HttpResponseHandler<YGPatient>() {
            @Override
            public void handleData(YGPatient data) {
                added.set(data);
            }
        });
        waitFor(() -> added.get() != null);
        return added.get();
    }

    private String pick(AppointmentRecordingActivity activity, int field) throws Exception {
        activity.findViewById(field).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_recommend_select_hospital);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(popup.isShowing());
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    @Test
    public void hospitalDepartmentAndDoctorArePickedFromTheirLists() throws Exception {
        chooseCityWithStaticData("@RB9bg");
        quickLogin("13700137200");

        Intent intent = new Intent(app, AppointmentRecordingActivity.class)
                .putExtra("data_transfer_key_type", "class_state_create");
        AppointmentRecordingActivity activity = Robolectric.buildActivity(AppointmentRecordingActivity.class, intent)
                .setup().get();

        assertEquals("明湖示例医院", pick(activity, R.id.tv_appointment_info_hospital_name_edit));
        String department = pick(activity, R.id.tv_appointment_info_department_name_edit);
        assertNotNull(server.state().lastRequest("/hospital/hos-minghu/dept"));
        String doctor = pick(activity, R.id.tv_appointment_info_doctor_name_edit);
        assertFalse(department.isEmpty() || doctor.isEmpty());
    }

    @Test
    public void aHospitalPickedTwiceIsStillSentWithTheRecord() throws Exception {
        chooseCityWithStaticData("@RB9bg");
        quickLogin("13700137202");
        addPatient("13700137202", "11010519491231002X");

        Intent intent = new Intent(app, AppointmentRecordingActivity.class)
                .putExtra("data_transfer_key_type", "class_state_create");
        AppointmentRecordingActivity activity = Robolectric.buildActivity(AppointmentRecordingActivity.class, intent)
                .setup().get();
        pick(activity, R.id.tv_appointment_info_hospital_name_edit);
        pick(activity, R.id.tv_appointment_info_hospital_name_edit);
        activity.findViewById(R.id.ll_show_patient_select_patient).performClick();
        PatientListActivity patients = Robolectric.buildActivity(PatientListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) patients.findViewById(R.id.lv_data);
        waitFor(() -> rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(R.id.tv_patient_name) != null);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        waitFor(() -> activity.patientView.getPatient() != null);
        activity.findViewById(R.id.ll_appointment_info_time_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_datetime_confirm).performClick();

        activity.findViewById(R.id.btn_appointment_recording).performClick();
        waitFor(activity::isFinishing);
        JsonObject sent = JsonParser.parseString(server.state().requests().stream()
                .filter(r -> "POST".equals(r.method) && "/user/appointments".equals(r.path)).reduce((a, b) -> b).get().body).getAsJsonObject();
        assertEquals("HOSPITAL", sent.get("registerType").getAsString());
        assertEquals("hos-minghu", sent.get("id").getAsString());
    }

    /** A record, reopened from its row of the appointment list, shows its patient with the rest. */
    @Test
    public void aRecordReopenedFromItsRowShowsItsPatient() throws Exception {
        quickLogin("13700137201");
        YGPatient patient = addPatient("13700137201", null);
        final AtomicReference<YGUserAppointment> recorded = new AtomicReference<>();
        AppointmentApi.createManualAppointment("DOCTOR", "dd-lin-ql", patient.id, new Date(), 1,
                new HttpResponseHandler<YGUserAppointment>() {
                    @Override
                    public void handleData(YGUserAppointment data) {
                        recorded.set(data);
                    }
                });
        waitFor(() -> recorded.get() != null);

        MultiAppointmentsActivity list = Robolectric.buildActivity(MultiAppointmentsActivity.class,
                new Intent(app, MultiAppointmentsActivity.class).putExtra("key_select_type", 0)).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_data);
        rows.performItemClick(firstRowWith(rows, R.id.tv_appointment_record_state), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentRecordingActivity.class.getName(), open.getComponent().getClassName());
        AppointmentRecordingActivity record = Robolectric.buildActivity(AppointmentRecordingActivity.class, open).setup().get();
        final TextView name = (TextView) record.findViewById(R.id.tv_show_patient_name);
        waitFor(() -> "林示例".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, record.findViewById(R.id.rl_patient_info).getVisibility());
    }
}
