package cn.valmevex.mydoctor.activity.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.doctordetail.DepartmentDoctorCell;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D2: a schedule row of the doctor detail opens the week grid of bookable half-days. The row is
 * built as DoctorDetailCell.showSchedule builds it from the doctor's /scheduling answer: the
 * detail screen does not reach its rows yet (its header cell never gets its doctor).
 */
public class DoctorScheduleTest extends AppTestCase {

    @Test
    public void theScheduleTimeOpensTheWeekGrid() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<YGDepartmentDoctor> schedule = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.put("doctor", "doc-lin");
        new ApiRequest<List<YGDepartmentDoctor>>("/scheduling", params, new HttpResponseHandler<List<YGDepartmentDoctor>>() {
            @Override
            public void handleData(List<YGDepartmentDoctor> data) {
                schedule.addAll(data);
            }
        });
        waitFor(() -> !schedule.isEmpty());
        View row = View.inflate(host, R.layout.c_doctor_detail_schedule, null);
        new DepartmentDoctorCell(host, new YGDoctor()).bind(schedule.get(0), row);

        row.findViewById(R.id.tv_schedule_time_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the window lays the dialog out: the pager makes its pages and each grid its cells
        shadowOf(Looper.getMainLooper()).idle();
        View content = dialog.getWindow().getDecorView();
        GridView week = (GridView) content.findViewById(R.id.gv_info);
        // a row of days, then the morning, afternoon and evening rows, each led by its name
        assertEquals(32, week.getAdapter().getCount());
        assertTrue(((ViewGroup) week).getChildCount() > 0);
    }
}
