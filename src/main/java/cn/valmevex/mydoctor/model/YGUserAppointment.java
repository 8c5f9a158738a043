package cn.valmevex.mydoctor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.constants.CacheConfig;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.utils.analytics.TimeChooseUtils;

import java.util.Date;
import java.util.List;

/**
 * An appointment of the user as /user/appointments returns it. type is "ONLINE", "PHONE" or
 * "MANUAL"; state is the booking state (WAIT_GH_FEE, WAIT_DOCTOR, ...). Prices are in cents.
 * The patient fields are the flat copy the server keeps for MANUAL appointments.
 * The constructor and writeToParcel must keep the same field order.
 */
public class YGUserAppointment extends Entity implements Parcelable, Cloneable {

    public String type;
    public String state;
    public String registerType;
    public String hospitalName;
    public String departmentName;
    public String doctorName;
    public YGHospital hospital;
    public YGDepartment department;
    public YGDoctor doctor;
    public YGDepartmentDoctor departmentDoctor;
    public YGPatient patient;
    public String patientName;
    public String patientPhone;
    public String patientIdCode;
    public Date patientBirth;
    public String patientGender;
    public Date date;
    /**
     * Period of the day: 1, 2 or 3.
     */
    public int time;
    public int price;
    public int ygPrice;
    public int medicalPrice;
    public List<YGSale> sales;
    public Date createdAt;

    public YGUserAppointment() {
    }

    /**
     * Name of the period in time (1, 2 or 3); "" for any other value.
     */
    public String getFormatTime(Context context) {
        return TimeChooseUtils.getTimeChoose(context, time);
    }

    /**
     * true once the registration fee can no longer be paid: CacheConfig.cacheTimeoutMillis or more
     * have passed since createdAt. Without createdAt the appointment never expires.
     */
    public boolean expired() {
        if (createdAt == null) {
            return false;
        }
        return System.currentTimeMillis() - createdAt.getTime() >= CacheConfig.cacheTimeoutMillis;
    }

    /**
     * Shallow copy: the nested hospital, doctor, patient and lists are shared.
     */
    @Override
    public YGUserAppointment clone() throws CloneNotSupportedException {
        return (YGUserAppointment) super.clone();
    }

    protected YGUserAppointment(Parcel in) {
        id = in.readString();
        type = in.readString();
        state = in.readString();
        registerType = in.readString();
        hospitalName = in.readString();
        departmentName = in.readString();
        doctorName = in.readString();
        ClassLoader loader = YGUserAppointment.class.getClassLoader();
        hospital = (YGHospital) in.readValue(loader);
        department = (YGDepartment) in.readValue(loader);
        doctor = (YGDoctor) in.readValue(loader);
        departmentDoctor = (YGDepartmentDoctor) in.readValue(loader);
        patient = in.readParcelable(YGPatient.class.getClassLoader());
        patientName = in.readString();
        patientPhone = in.readString();
        patientIdCode = in.readString();
        patientBirth = readDate(in);
        patientGender = in.readString();
        date = readDate(in);
        time = in.readInt();
        price = in.readInt();
        ygPrice = in.readInt();
        medicalPrice = in.readInt();
        sales = in.createTypedArrayList(YGSale.CREATOR);
        createdAt = readDate(in);
    }

    public static final Parcelable.Creator<YGUserAppointment> CREATOR = new Parcelable.Creator<YGUserAppointment>() {
        @Override
        public YGUserAppointment createFromParcel(Parcel in) {
            return new YGUserAppointment(in);
        }

        @Override
        public YGUserAppointment[] newArray(int size) {
            return new YGUserAppointment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * hospital, department, doctor and departmentDoctor go through writeValue, so each must be null,
     * Parcelable or Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(state);
        dest.writeString(registerType);
        dest.writeString(hospitalName);
        dest.writeString(departmentName);
        dest.writeString(doctorName);
        dest.writeValue(hospital);
        dest.writeValue(department);
        dest.writeValue(doctor);
        dest.writeValue(departmentDoctor);
        dest.writeParcelable(patient, flags);
        dest.writeString(patientName);
        dest.writeString(patientPhone);
        dest.writeString(patientIdCode);
        writeDate(dest, patientBirth);
        dest.writeString(patientGender);
        writeDate(dest, date);
        dest.writeInt(time);
        dest.writeInt(price);
        dest.writeInt(ygPrice);
        dest.writeInt(medicalPrice);
        dest.writeTypedList(sales);
        writeDate(dest, createdAt);
    }

    /**
     * A null date is written as -1.
     */
    private static void writeDate(Parcel dest, Date value) {
        dest.writeLong(value == null ? -1 : value.getTime());
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }
}
