package cn.valmevex.mydoctor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import cn.valmevex.mydoctor.AppTestCase;

public class YGAppointmentTest extends AppTestCase {

    @Test
    public void formatTimeReadsThePeriodArrayForOneToThreeOnly() {
        YGAppointment appointment = new YGAppointment();
        appointment.time = 2;
        assertEquals("下午", appointment.getFormatTime(app));
        appointment.time = 4;
        assertEquals("", appointment.getFormatTime(app));
    }

    @Test
    public void formatDateJoinsTheDateAndTheWeekday() {
        YGAppointment appointment = new YGAppointment();
        assertEquals("", appointment.getFormatDate());
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 16);
        appointment.date = calendar.getTime();
        String text = appointment.getFormatDate();
        assertEquals(text.substring(0, text.indexOf('，')), cn.valmevex.mydoctor.utils.DateUtils.formatDate(appointment.date));
        assertEquals(true, text.endsWith("三"));
    }

    @Test
    public void parcelsAnAppointmentNotYetCreated() {
        YGAppointment appointment = new YGAppointment();
        appointment.scheduleId = "s1";
        appointment.date = new Date(1765843200000L);
        Parcel parcel = Parcel.obtain();
        appointment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        YGAppointment copy = YGAppointment.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("s1", copy.scheduleId);
        assertEquals(appointment.date, copy.date);
        assertNull(copy.createdAt);
    }
}
