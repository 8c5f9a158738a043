package cn.valmevex.mydoctor.activity.patient;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;

import static org.robolectric.Shadows.shadowOf;

/** D5: patients, from Me's patient list. */
public class PatientListActivityTest extends UserTestCase {

    @Test
    public void aNewUserAddsAFirstAndASecondPatientFromTheEmptyList() throws Exception {
        quickLogin("13700137100");
        Intent intent = new Intent(app, PatientListActivity.class);
        intent.putExtra("key_type", 1);
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.btn_add) != null && list.findViewById(R.id.btn_add).isShown());

        addPatient(list, R.id.btn_add, "张三");
        final ListView rows = (ListView) list.findViewById(R.id.lv_data);
        waitFor(() -> list.findViewById(R.id.btn_add_patient).isShown());
        addPatient(list, R.id.btn_add_patient, "李四");
        waitFor(() -> "[张三, 李四]".equals(names(rows)));
    }

    private static String names(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_patient_name);
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names.toString();
    }

    /** Taps the add button, fills the new patient's name, gender and birthday, and saves. */
    private void addPatient(PatientListActivity list, int button, String name) throws Exception {
        list.findViewById(button).performClick();
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        EditPatientDetailActivity edit = Robolectric.buildActivity(EditPatientDetailActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.edt_patient_name)).setText(name);
        edit.findViewById(R.id.tv_patient_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        edit.findViewById(R.id.tv_patient_birthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_confirm).performClick();
        edit.findViewById(R.id.btn_patient).performClick();
        waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
    }
}
