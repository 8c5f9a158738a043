package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * A doctor's practice in one hospital department: prices, sales and the schedule, either by
 * weekday or by date. Parcelled inside appointments, so the Parcel constructor and writeToParcel
 * keep the same field order.
 */
public class YGDepartmentDoctor extends Entity implements Parcelable {

    /**
     * "ONLINE", "PHONE"... The phone booking screens force "PHONE" before creating an appointment.
     */
    public String appointmentType;
    public YGHospital hospital;
    public YGDepartment department;
    public String hospitalId;
    public String hospitalName;
    public String departmentName;
    /**
     * Prices in cents.
     */
    public int ygPrice;
    public int price;
    public List<YGSale> sales;
    public List<YGScheduleWeekday> weekdays;
    public List<YGScheduleDate> dates;
    /**
     * Distance from the user in km, 0 when the server did not compute it.
     */
    public float distance;
    public double latitude;
    public double longitude;
    /**
     * How the user's insurance pays at this hospital, when one applies.
     */
    public YGInsurancePlanHospital insurance;

    public YGDepartmentDoctor() {
    }

    protected YGDepartmentDoctor(Parcel in) {
        id = in.readString();
        _type = in.readString();
        appointmentType = in.readString();
        hospital = in.readParcelable(YGHospital.class.getClassLoader());
        department = in.readParcelable(YGDepartment.class.getClassLoader());
        hospitalId = in.readString();
        hospitalName = in.readString();
        departmentName = in.readString();
        ygPrice = in.readInt();
        price = in.readInt();
        sales = in.createTypedArrayList(YGSale.CREATOR);
        weekdays = in.createTypedArrayList(YGScheduleWeekday.CREATOR);
        dates = in.createTypedArrayList(YGScheduleDate.CREATOR);
        distance = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        insurance = in.readParcelable(YGInsurancePlanHospital.class.getClassLoader());
    }

    public static final Parcelable.Creator<YGDepartmentDoctor> CREATOR = new Parcelable.Creator<YGDepartmentDoctor>() {
        @Override
        public YGDepartmentDoctor createFromParcel(Parcel in) {
            return new YGDepartmentDoctor(in);
        }

        @Override
        public YGDepartmentDoctor[] newArray(int size) {
            return new YGDepartmentDoctor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(_type);
        dest.writeString(appointmentType);
        dest.writeParcelable(hospital, flags);
        dest.writeParcelable(department, flags);
        dest.writeString(hospitalId);
        dest.writeString(hospitalName);
        dest.writeString(departmentName);
        dest.writeInt(ygPrice);
        dest.writeInt(price);
        dest.writeTypedList(sales);
        dest.writeTypedList(weekdays);
        dest.writeTypedList(dates);
        dest.writeFloat(distance);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeParcelable(insurance, flags);
    }
}
