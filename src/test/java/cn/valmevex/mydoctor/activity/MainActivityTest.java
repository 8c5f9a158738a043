package cn.valmevex.mydoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.pay.CustomPayActivity;
import cn.valmevex.mydoctor.activity.qr.QrErrorActivity;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

public class MainActivityTest extends AppTestCase {

    @Test
    public void theHomeTabListsTheRecommendedHospitalsAndDoctorsOfTheChosenCity() throws Exception {
        YGCity shanghai = CityManager.createBeijing();
        shanghai.id = "@RB9bg";
        CityManager.getInstance().setSelectedCity(shanghai);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout hospitals = (LinearLayout) main.findViewById(R.id.hospitals_ll);
        final ListView doctors = (ListView) main.findViewById(R.id.lv_doctor_data);
        waitFor(() -> hospitals.getChildCount() > 0
                && doctors.getAdapter().getCount() > doctors.getHeaderViewsCount() + doctors.getFooterViewsCount());

        List<String> expected = new ArrayList<>();
        for (JsonObject hospital : server.state().hospitals) {
            if ("@RB9bg".equals(hospital.get("cityID").getAsString())) {
                expected.add(hospital.get("name").getAsString());
            }
        }
        assertEquals(expected.size(), hospitals.getChildCount());
        String shown = ((TextView) hospitals.getChildAt(0).findViewById(R.id.hospital_short_name_tv)).getText().toString();
        assertTrue(shown, expected.contains(shown));
        assertEquals("@RB9bg", server.state().lastRequest("/app.searching").header("X-City"));
    }

    @Test
    public void aScannedCodeThatFailsToParseOpensOnlyTheErrorPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("main_tab_0");
        home.onActivityResult(104, 201, new Intent().putExtra("result", "t:hospital,id:hos-qinglan,x"));
        assertEquals(QrErrorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        home.onActivityResult(104, 201, new Intent().putExtra("result", "t:hospital,id:hos-qinglan"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(CustomPayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.state().requests().stream().filter(r -> "/scan".equals(r.path)).count());
    }

    @Test
    public void theTabBarShowsEachTabsWordUnderItsIcon() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tv_tab_home, R.id.tv_tab_welfare, R.id.tv_tab_insurance, R.id.tv_tab_me};
        String[] words = {"首页", "福利", "保险", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = (TextView) main.findViewById(tabs[i]);
            assertEquals(words[i], tab.getText().toString());
            int icon = tab.getCompoundDrawables()[1].getIntrinsicHeight();
            assertTrue(tab.getPaddingTop() + icon + tab.getCompoundDrawablePadding() + tab.getTextSize() <= tab.getHeight());
        }
    }
}
