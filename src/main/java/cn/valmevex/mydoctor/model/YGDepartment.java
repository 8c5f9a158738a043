package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A department of a hospital. Sent in Intents, so the Parcel constructor and writeToParcel keep
 * the same field order.
 */
public class YGDepartment extends Entity implements Parcelable, Cloneable {

    public String name;
    public String phoneNumber;
    /**
     * "ONLINE", "PHONE"... The phone booking screens force "PHONE" before creating an appointment.
     */
    public String appointmentType;
    /**
     * Recommended departments are marked on the hospital detail page.
     */
    public boolean recommend;
    public YGHospital hospital;

    public YGDepartment() {
    }

    /**
     * A shallow copy: lists and nested objects are shared with the original.
     */
    @Override
    public YGDepartment clone() throws CloneNotSupportedException {
        return (YGDepartment) super.clone();
    }

    public String getId() {
        return id;
    }

    protected YGDepartment(Parcel in) {
        id = in.readString();
        _type = in.readString();
        name = in.readString();
        phoneNumber = in.readString();
        appointmentType = in.readString();
        recommend = in.readByte() != 0;
        hospital = in.readParcelable(YGHospital.class.getClassLoader());
    }

    public static final Parcelable.Creator<YGDepartment> CREATOR = new Parcelable.Creator<YGDepartment>() {
        @Override
        public YGDepartment createFromParcel(Parcel in) {
            return new YGDepartment(in);
        }

        @Override
        public YGDepartment[] newArray(int size) {
            return new YGDepartment[size];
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
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(appointmentType);
        dest.writeByte((byte) (recommend ? 1 : 0));
        dest.writeParcelable(hospital, flags);
    }
}
