package cn.valmevex.mydoctor.activity.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.model.YGDoctor;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DoctorDetailActivityTest extends UserTestCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** C7: the two first doctors of the home tab, each opened as its row opens it, rated alike in both. */
    @Test
    public void aDoctorOpenedFromTheHomeTabShowsItsScheduleCommentsAndArticles() throws Exception {
        chooseCity("@VBwzZ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView doctors = (ListView) main.findViewById(R.id.lv_doctor_data);
        waitFor(() -> doctors.getAdapter().getCount() > doctors.getHeaderViewsCount() + doctors.getFooterViewsCount() + 1);
        String[][] expected = {{"doc-lin", "青岚示例综合医院", "讲解耐心（示例评价）", "示例资讯：高血压患者的日常注意"},
                {"doc-zhou", "青岚示例综合医院", "诊断仔细（示例评价）", "示例资讯：胃炎患者的饮食建议"}};
        for (int i = 0; i < 2; i++) {
            View row = doctors.getAdapter().getView(doctors.getHeaderViewsCount() + i, null, doctors);
            row.findViewById(R.id.ll_root_doctor).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i][0], intent.getStringExtra("id"));

            final DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
            waitFor(() -> detail.findViewById(R.id.ll_schedule) != null);
            final LinearLayout schedule = (LinearLayout) detail.findViewById(R.id.ll_schedule);
            final LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_comments);
            final LinearLayout articles = (LinearLayout) detail.findViewById(R.id.news_ll);
            waitFor(() -> schedule.getChildCount() > 0 && comments.getChildCount() > 0 && articles.getChildCount() > 0);

            int relations = 0;
            for (JsonObject dd : server.state().departmentDoctors) {
                relations += expected[i][0].equals(dd.get("doctor").getAsString()) ? 1 : 0;
            }
            assertEquals(relations, schedule.getChildCount());
            assertEquals(expected[i][1], text(schedule.getChildAt(0), R.id.tv_hospital_name));
            assertEquals(expected[i][2], text(comments.getChildAt(0), R.id.tv_desc));
            assertEquals(expected[i][3], text(articles.getChildAt(0), R.id.tv_news_title));
            // the home row rates the doctor as its detail does
            assertEquals(text(row, R.id.tv_doctor_star), text(detail.findViewById(R.id.ll_doctor_detail), R.id.tv_doctor_score));
        }
    }

    /** C7: a signed-in user rates the doctor alone from its detail screen; the new comment shows first. */
    @Test
    public void aSignedInUserRatesTheDoctorFromItsDetail() throws Exception {
        quickLogin("13800138090");
        final DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class,
                new Intent(app, DoctorDetailActivity.class).putExtra("id", "doc-zhou")).setup().get();
        waitFor(() -> detail.findViewById(R.id.ll_comments) != null
                && ((LinearLayout) detail.findViewById(R.id.ll_comments)).getChildCount() > 0);
        detail.findViewById(R.id.tv_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb_comment_star)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_desc)).setText("看得很仔细");
        dialog.findViewById(R.id.btn_true).performClick();
        waitFor(() -> "看得很仔细".equals(text(((LinearLayout) detail.findViewById(R.id.ll_comments)).getChildAt(0), R.id.tv_desc)));
    }

    /** C3, C7: a doctor rated from the recommended list comes back into the list as it is now. */
    @Test
    public void aDoctorRatedFromTheRecommendedListComesBackIntoItsRow() throws Exception {
        quickLogin("13800138091");
        chooseCityWithStaticData("@RB9bg");
        RecommendDoctorActivity doctors = Robolectric.buildActivity(RecommendDoctorActivity.class,
                new Intent(app, RecommendDoctorActivity.class)).setup().get();
        final ListView list = (ListView) doctors.findViewById(R.id.lv_data);
        final int row = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getItem(row) instanceof YGDoctor);
        String id = ((YGDoctor) list.getAdapter().getItem(row)).id;
        // the doctor changed on the server since the list was loaded
        State.byId(server.state().doctors, id).addProperty("name", "新名示例");

        final DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class,
                new Intent(doctors, DoctorDetailActivity.class).putExtra("id", id)).setup().get();
        waitFor(() -> detail.findViewById(R.id.ll_comments) != null);
        detail.findViewById(R.id.tv_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb_comment_star)).setRating(5);
        dialog.findViewById(R.id.btn_true).performClick();
        waitFor(() -> "新名示例".equals(((YGDoctor) list.getAdapter().getItem(row)).name));
    }
}
