package cn.valmevex.mydoctor.activity.recommend;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C3, C4: the doctor and hospital lists open under their filter bar, whose lists drop down. */
public class RecommendListsTest extends AppTestCase {

    /** Taps a filter label and returns the list that dropped down under the bar. */
    private ListView dropDown(Activity activity, int label, int list) {
        activity.findViewById(label).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(list);
    }

    @Test
    public void doctorsAreSortedAndOfferTheirHospitalFilter() throws Exception {
        chooseCityWithStaticData("@RB9bg");
        RecommendDoctorActivity doctors = Robolectric.buildActivity(RecommendDoctorActivity.class,
                new Intent(app, RecommendDoctorActivity.class)).setup().get();
        waitFor(() -> server.state().lastRequest("/app.searching") != null);

        ListView sorts = dropDown(doctors, R.id.tv_sort_by, R.id.lv_recommend_sort_by);
        sorts.performItemClick(null, 1, 1);
        TextView sortBy = (TextView) doctors.findViewById(R.id.tv_sort_by);
        assertEquals(doctors.getString(R.string.recommend_choice_sort_by_praise), sortBy.getText().toString());
        waitFor(() -> server.state().lastRequest("/app.searching").uri.contains("sort=praise"));

        assertNotNull(dropDown(doctors, R.id.tv_select_hospital, R.id.lv_recommend_select_hospital).getAdapter());
    }

    @Test
    public void hospitalsOpenWithTheirSortAndDepartmentLists() throws Exception {
        chooseCityWithStaticData("@VBwzZ");
        RecommendHospitalActivity hospitals = Robolectric.buildActivity(RecommendHospitalActivity.class,
                new Intent(app, RecommendHospitalActivity.class)).setup().get();
        waitFor(() -> server.state().lastRequest("/app.searching") != null);

        assertTrue(dropDown(hospitals, R.id.tv_sort_by, R.id.lv_recommend_sort_by).getAdapter().getCount() > 0);
        ListView departments = dropDown(hospitals, R.id.tv_select_professional, R.id.lv_parent);
        assertTrue(departments.getAdapter().getCount() > 0);
    }
}
