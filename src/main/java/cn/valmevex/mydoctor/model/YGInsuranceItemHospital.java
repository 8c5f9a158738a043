package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A hospital the user added to one of their insurance items, with the share the insurance pays
 * there. Sent in Intents, so the constructor and writeToParcel keep the same field order.
 */
public class YGInsuranceItemHospital extends Entity implements Parcelable {

    public YGHospital hospital;
    /**
     * Share of the cost the insurance covers, as a fraction: 1.0 is fully paid, 0.7 leaves 30%
     * to the user.
     */
    public float percent;

    public YGInsuranceItemHospital() {
    }

    /**
     * The share the user pays, in whole percent, e.g. percent 0.7 gives "30".
     */
    public String getPayPercentSelf() {
        return String.valueOf(Math.round((1 - percent) * 100));
    }

    protected YGInsuranceItemHospital(Parcel in) {
        id = in.readString();
        hospital = in.readParcelable(YGHospital.class.getClassLoader());
        percent = in.readFloat();
    }

    public static final Parcelable.Creator<YGInsuranceItemHospital> CREATOR = new Parcelable.Creator<YGInsuranceItemHospital>() {
        @Override
        public YGInsuranceItemHospital createFromParcel(Parcel in) {
            return new YGInsuranceItemHospital(in);
        }

        @Override
        public YGInsuranceItemHospital[] newArray(int size) {
            return new YGInsuranceItemHospital[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(hospital, flags);
        dest.writeFloat(percent);
    }
}
