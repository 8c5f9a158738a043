package cn.valmevex.mydoctor.activity.appointment;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CommentDoctorAndHospitalActivity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import server.ApptRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** D3: rating a visit, from the appointment list. */
public class AppointmentDetailActivityTest extends UserTestCase {

    /** Books by phone through the app's call and gives the booking as the replacement stores it. */
    private JsonObject bookByPhone(String type, String id) throws Exception {
        final AtomicReference<YGUserAppointment> booked = new AtomicReference<>();
        AppointmentApi.createAppointment(type, "PHONE", id, new HttpResponseHandler<YGUserAppointment>() {
            @Override
            public void handleData(YGUserAppointment data) {
                booked.set(data);
            }
        });
        waitFor(() -> booked.get() != null);
        return ApptRoutes.store(server.state()).appointments.get(0);
    }

    @Test
    public void aRatedAppointmentShowsAsCommented() throws Exception {
        quickLogin("13700137300");
        // the visit took place: the booking waits for the user's rating
        JsonObject stored = bookByPhone("HOSPITAL", "hos-qinglan");
        stored.addProperty("state", "WAIT_COMMENT");

        MultiAppointmentsActivity list = Robolectric.buildActivity(MultiAppointmentsActivity.class,
                new Intent(app, MultiAppointmentsActivity.class).putExtra("key_select_type", 0)).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_data);
        rows.performItemClick(firstRowWith(rows, R.id.tv_appointment_record_pay_info), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        AppointmentDetailActivity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, open).setup().get();
        final Button comment = (Button) detail.findViewById(R.id.btn_appointment_detail_right);
        waitFor(() -> detail.getString(R.string.a_appointment_detail_action_comment).equals(comment.getText().toString()));
        comment.performClick();

        CommentDoctorAndHospitalActivity rate = Robolectric.buildActivity(CommentDoctorAndHospitalActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((RatingBar) rate.findViewById(R.id.rb_comment_hospital_star)).setRating(4);
        rate.findViewById(R.id.btn_true).performClick();
        waitFor(rate::isFinishing);

        AppointmentDetailActivity again = Robolectric.buildActivity(AppointmentDetailActivity.class, open).setup().get();
        final TextView state = (TextView) again.findViewById(R.id.tv_appointment_detail_state);
        waitFor(() -> again.getString(R.string.appointment_commented).equals(state.getText().toString()));
        assertEquals("COMMENTED", stored.get("state").getAsString());
    }

    /** D2: the registration fee, paid from the appointment list, shows paid in the detail and the list. */
    @Test
    public void aPaidRegistrationFeeShowsPaid() throws Exception {
        quickLogin("13700137301");
        // booked online: the doctor's registration fee is due
        JsonObject stored = bookByPhone("DOCTOR", "dd-lin-ql");
        stored.addProperty("type", "ONLINE");
        stored.addProperty("state", "WAIT_GH_FEE");

        Intent appointments = new Intent(app, MultiAppointmentsActivity.class).putExtra("key_select_type", 0);
        MultiAppointmentsActivity list = Robolectric.buildActivity(MultiAppointmentsActivity.class, appointments).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_data);
        firstRowWith(rows, R.id.tv_appointment_record_pay).findViewById(R.id.tv_appointment_record_pay).performClick();
        SelectPaymentMethodActivity select = Robolectric.buildActivity(SelectPaymentMethodActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Pingpp.setTestResult("success");
        select.findViewById(R.id.ll_payment_method_we_chat).performClick();
        select.findViewById(R.id.btn_confirm).performClick();
        waitFor(select::isFinishing);

        AppointmentDetailActivity detail = Robolectric.buildActivity(AppointmentDetailActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        final TextView state = (TextView) detail.findViewById(R.id.tv_appointment_detail_state);
        waitFor(() -> detail.getString(R.string.appointment_wait_doctor).equals(state.getText().toString()));
        assertEquals(detail.getString(R.string.appointment_paid),
                ((TextView) detail.findViewById(R.id.tv_appointment_detail_pay_info)).getText().toString());
        MultiAppointmentsActivity again = Robolectric.buildActivity(MultiAppointmentsActivity.class, appointments).setup().get();
        final ListView paid = (ListView) again.findViewById(R.id.lv_data);
        waitFor(() -> paid.getChildCount() > 0 && paid.getChildAt(0).findViewById(R.id.tv_appointment_record_pay_info) != null
                && again.getString(R.string.appointment_paid).equals(
                ((TextView) paid.getChildAt(0).findViewById(R.id.tv_appointment_record_pay_info)).getText().toString()));
    }
}
