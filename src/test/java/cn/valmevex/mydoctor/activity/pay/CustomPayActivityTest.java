package cn.valmevex.mydoctor.activity.pay;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.model.YGHospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** E3: with no code scanned, the home scan offers the online hospitals to pay one of them. */
public class CustomPayActivityTest extends UserTestCase {

    @Test
    public void payingWithoutACodeLetsTheUserPickTheHospital() throws Exception {
        chooseCity("@VBwzZ");
        quickLogin("13700137400");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.right_2_ll).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        // the scanner's "no code" answer
        shadowOf(main).receiveResult(scan, 202, new Intent());
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && CustomPayActivity.class.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        CustomPayActivity pay = Robolectric.buildActivity(CustomPayActivity.class, next[0]).setup().get();

        TextView hospital = (TextView) pay.findViewById(R.id.tv_hospital_name);
        hospital.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView hospitals = (ListView) popup.getContentView().findViewById(R.id.lv_recommend_select_hospital);
        assertEquals(3, hospitals.getAdapter().getCount());
        hospitals.performItemClick(null, 1, 1);
        assertEquals(((YGHospital) hospitals.getAdapter().getItem(1)).name, hospital.getText().toString());
    }
}
