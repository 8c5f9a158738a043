/*
 * Sends the user to the appointment detail screen after a payment, keeping its own appointment
 * that survives being parcelled. pay() first logs a pay count for the appointment's hospital, then
 * opens AppointmentDetailActivity with the paid item's id and availability flag. Before opening
 * it, pay() reports the register mission for appointment commodities only. writeToParcel and the
 * Parcel constructor must handle the same single parcelable in the same order.
 */
package cn.valmevex.mydoctor.behavior.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import cn.valmevex.mydoctor.activity.appointment.AppointmentDetailActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.stats.AppointmentEventLogger;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class AppointmentPayBehavior implements PayBehavior {

    public static final Creator<AppointmentPayBehavior> CREATOR = new Creator<AppointmentPayBehavior>() {
        @Override
        public AppointmentPayBehavior createFromParcel(Parcel in) {
            return new AppointmentPayBehavior(in);
        }

        @Override
        public AppointmentPayBehavior[] newArray(int size) {
            return new AppointmentPayBehavior[size];
        }
    };

    private YGUserAppointment appointment;

    public AppointmentPayBehavior() {

    }

    /**
     * Keeps the result of appointment.clone() instead of the passed object. If cloning throws, the
     * field stays null, as with the no-arg constructor.
     */
    public AppointmentPayBehavior(YGUserAppointment appointment) {
        try {
            this.appointment = appointment.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            this.appointment = null;
        }
    }

    protected AppointmentPayBehavior(Parcel in) {
        appointment = in.readParcelable(YGUserAppointment.class.getClassLoader());
    }

    @Override
    public void pay(Context context, PayEntity payEntity) {
        openHospital(context);
        Intent intent = new Intent(context, AppointmentDetailActivity.class);
        intent.putExtra("key_appointment_id", payEntity.commodityId);
        intent.putExtra("key_is_pay_succeed", payEntity.available);
        // Only the appointment commodity type reports the mission; the detail screen opens for
        // every type.
        if (payEntity.commodityType.equals("appointment")) {
            MissionUi.fetchMissionResult("register", true);
        }
        context.startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appointment, flags);
    }

    private void openHospital(Context context) {
        // With no appointment or no hospital name, nothing is logged, but pay() still opens the
        // detail screen.
        if (appointment == null || StringUtils2.isNullOrEmpty(appointment.hospitalName)) {
            return;
        }
        AppointmentEventLogger.logPayCount(context, appointment.hospitalName);
    }
}
