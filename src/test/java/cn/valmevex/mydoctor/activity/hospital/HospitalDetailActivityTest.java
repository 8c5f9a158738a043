package cn.valmevex.mydoctor.activity.hospital;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HospitalDetailActivityTest extends AppTestCase {

    /** C5: the two hospitals of the home tab, each opened as its row opens it, show the plans that cover them. */
    @Test
    public void aHospitalOpenedFromTheHomeTabShowsItsInsurancePlans() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout hospitals = (LinearLayout) main.findViewById(R.id.hospitals_ll);
        waitFor(() -> hospitals.getChildCount() > 1);
        // the plans without a hospital list cover both; 青禾示例门诊险 names 青岚 but not 松涛
        String[][] expected = {{"hos-qinglan", "3", "青禾示例门诊险"}, {"hos-songtao", "2", "青禾示例住院险"}};
        for (int i = 0; i < 2; i++) {
            hospitals.getChildAt(i).findViewById(R.id.home_hospital_ll).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            final HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class, intent).setup().get();
            waitFor(() -> detail.findViewById(R.id.ll_insurance_plans) != null
                    && ((LinearLayout) detail.findViewById(R.id.ll_insurance_plans)).getChildCount() > 0);
            LinearLayout plans = (LinearLayout) detail.findViewById(R.id.ll_insurance_plans);
            assertEquals(expected[i][0], intent.getStringExtra("id"));
            assertEquals(Integer.parseInt(expected[i][1]), plans.getChildCount());
            assertEquals(expected[i][2], ((TextView) plans.getChildAt(0).findViewById(R.id.tv_insurance_name)).getText().toString());
            // asked whether it is starred before anyone signed in, it is not told the sign-in timed out
            assertFalse(ShadowToast.showedToast(app.getString(R.string.login_time_out)));
        }
    }
}
