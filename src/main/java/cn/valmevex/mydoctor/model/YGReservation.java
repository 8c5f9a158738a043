package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * What the user picked for a booking before it is submitted: doctor, hospital, department,
 * schedule slot, patient, day and period (time 1, 2 or 3). The constructor and writeToParcel must
 * keep the same field order.
 */
public class YGReservation implements Parcelable {

    public YGDoctor ygDoctor;
    public YGHospital ygHospital;
    public YGDepartment ygDepartment;
    public YGSchedule ygSchedule;
    public YGPatient ygPatient;
    public Date date;
    public int time;

    public YGReservation() {
    }

    protected YGReservation(Parcel in) {
        ClassLoader loader = YGReservation.class.getClassLoader();
        ygDoctor = (YGDoctor) in.readValue(loader);
        ygHospital = (YGHospital) in.readValue(loader);
        ygDepartment = (YGDepartment) in.readValue(loader);
        ygSchedule = (YGSchedule) in.readValue(loader);
        ygPatient = in.readParcelable(YGPatient.class.getClassLoader());
        long dateTime = in.readLong();
        date = dateTime == -1 ? null : new Date(dateTime);
        time = in.readInt();
    }

    public static final Parcelable.Creator<YGReservation> CREATOR = new Parcelable.Creator<YGReservation>() {
        @Override
        public YGReservation createFromParcel(Parcel in) {
            return new YGReservation(in);
        }

        @Override
        public YGReservation[] newArray(int size) {
            return new YGReservation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Doctor, hospital, department and schedule go through writeValue, so each must be null,
     * Parcelable or Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(ygDoctor);
        dest.writeValue(ygHospital);
        dest.writeValue(ygDepartment);
        dest.writeValue(ygSchedule);
        dest.writeParcelable(ygPatient, flags);
        // A null date is written as -1.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeInt(time);
    }
}
