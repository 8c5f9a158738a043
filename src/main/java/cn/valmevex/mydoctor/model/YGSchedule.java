package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * One row of the schedule list: a doctor with the departments (and hospitals) where the doctor
 * can be booked, and the booking price. Without departments, the single department and hospital
 * are used. Carried in reservations, so the Parcel constructor and writeToParcel keep the same
 * field order.
 */
public class YGSchedule extends Entity implements Parcelable {

    public YGDoctor doctor;
    public YGHospital hospital;
    public YGDepartment department;
    public List<YGDepartment> departments;
    /**
     * "ONLINE" bookings are paid in the app.
     */
    public String appointmentType;
    /**
     * Prices in cents; ygPrice is what the user pays, price the original fee.
     */
    public int price;
    public int ygPrice;

    public YGSchedule() {
    }

    protected YGSchedule(Parcel in) {
        id = in.readString();
        doctor = in.readParcelable(YGDoctor.class.getClassLoader());
        hospital = in.readParcelable(YGHospital.class.getClassLoader());
        department = in.readParcelable(YGDepartment.class.getClassLoader());
        departments = in.createTypedArrayList(YGDepartment.CREATOR);
        appointmentType = in.readString();
        price = in.readInt();
        ygPrice = in.readInt();
    }

    public static final Parcelable.Creator<YGSchedule> CREATOR = new Parcelable.Creator<YGSchedule>() {
        @Override
        public YGSchedule createFromParcel(Parcel in) {
            return new YGSchedule(in);
        }

        @Override
        public YGSchedule[] newArray(int size) {
            return new YGSchedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(doctor, flags);
        dest.writeParcelable(hospital, flags);
        dest.writeParcelable(department, flags);
        dest.writeTypedList(departments);
        dest.writeString(appointmentType);
        dest.writeInt(price);
        dest.writeInt(ygPrice);
    }
}
