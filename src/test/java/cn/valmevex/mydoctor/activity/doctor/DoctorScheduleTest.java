package cn.valmevex.mydoctor.activity.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.ReservationConfirmActivity;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGReservation;
import cn.valmevex.mydoctor.model.YGSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D2: a schedule row of the doctor detail names its schedule time, which opens the week grid of bookable half-days. */
public class DoctorScheduleTest extends AppTestCase {

    @Test
    public void theScheduleTimeOpensTheWeekGrid() throws Exception {
        chooseCity("@VBwzZ");
        final DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class,
                new Intent(app, DoctorDetailActivity.class).putExtra("id", "doc-lin")).setup().visible().get();
        waitFor(() -> detail.findViewById(R.id.ll_schedule) != null
                && ((LinearLayout) detail.findViewById(R.id.ll_schedule)).getChildCount() > 0);
        TextView time = (TextView) ((LinearLayout) detail.findViewById(R.id.ll_schedule)).getChildAt(0)
                .findViewById(R.id.tv_schedule_time_info);
        waitFor(() -> time.getWidth() > 0);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("出诊时间", time.getText().toString());

        time.performClick();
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

    @Test
    public void aBookingThatCannotReachTheServerHidesTheLoadingAndTellsTheUser() throws Exception {
        YGReservation reservation = new YGReservation();
        reservation.ygSchedule = new YGSchedule();
        reservation.ygSchedule.id = "sch-1";
        reservation.ygSchedule.appointmentType = "PHONE";
        reservation.ygPatient = new YGPatient();
        reservation.ygPatient.id = "patient-1";
        reservation.ygPatient.name = "林示例";
        ReservationConfirmActivity confirm = Robolectric.buildActivity(ReservationConfirmActivity.class,
                new Intent(app, ReservationConfirmActivity.class).putExtra("reservationInfo", reservation)).setup().get();
        server.stop();
        int toasts = shadowOf(app).getShownToasts().size();
        confirm.findViewById(R.id.btn_submit).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertTrue(shadowOf(app).getShownToasts().size() > toasts);
    }
}
