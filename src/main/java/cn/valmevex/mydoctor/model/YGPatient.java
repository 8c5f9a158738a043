package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Date;

/**
 * A patient of the user's family list. gender is "MALE" or "FEMALE". The constructor and
 * writeToParcel must keep the same field order.
 */
public class YGPatient extends Entity implements Parcelable {

    public String name;
    public String idCode;
    public String phone;
    public String gender;
    public Date birth;

    public YGPatient() {
    }

    /**
     * Anything but "FEMALE", a missing gender included, counts as male.
     */
    public boolean isMale() {
        return !"FEMALE".equals(gender);
    }

    /**
     * ID number masked for display, e.g. "110105********1234"; "" when there is none.
     */
    public String convertCard() {
        return StringUtils2.maskIdCard(idCode);
    }

    /**
     * Phone number masked for display, e.g. "138****5678"; "" when there is none.
     */
    public String convertPhone() {
        return StringUtils2.maskPhone(phone);
    }

    public String getEncodePhoneNum() {
        return convertPhone();
    }

    public String getEncodeIDCode() {
        return convertCard();
    }

    protected YGPatient(Parcel in) {
        id = in.readString();
        name = in.readString();
        idCode = in.readString();
        phone = in.readString();
        gender = in.readString();
        long birthTime = in.readLong();
        birth = birthTime == -1 ? null : new Date(birthTime);
    }

    public static final Parcelable.Creator<YGPatient> CREATOR = new Parcelable.Creator<YGPatient>() {
        @Override
        public YGPatient createFromParcel(Parcel in) {
            return new YGPatient(in);
        }

        @Override
        public YGPatient[] newArray(int size) {
            return new YGPatient[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(idCode);
        dest.writeString(phone);
        dest.writeString(gender);
        // A null birth is written as -1.
        dest.writeLong(birth == null ? -1 : birth.getTime());
    }
}
