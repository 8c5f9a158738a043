package cn.valmevex.mydoctor.activity.appointment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** D4: recording an offline appointment picks hospital, department and doctor from drop-down lists. */
public class AppointmentRecordingActivityTest extends UserTestCase {

    /** Taps the field, waits for its drop-down list to fill and picks the first row. */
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
}
