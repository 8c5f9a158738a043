package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * Links a hospital to an insurance plan, with how the plan pays there. Parcelable because plans
 * carrying it are passed in Bundles.
 */
public class YGInsurancePlanHospital extends Entity implements Parcelable {

    public YGHospital hospital;
    public YGInsurancePlan insurance;
    public String insuranceId;
    /**
     * Share of the cost the plan covers at this hospital, as a fraction (0.7 means 70%).
     */
    public float percent;
    /**
     * True when the covered share varies, so no fixed percent is shown.
     */
    public boolean floating;
    /**
     * True when the plan pays afterwards instead of directly at the hospital.
     */
    public boolean delay;

    public YGInsurancePlanHospital() {
    }

    protected YGInsurancePlanHospital(Parcel in) {
        id = in.readString();
        hospital = in.readParcelable(YGHospital.class.getClassLoader());
        insurance = in.readParcelable(YGInsurancePlan.class.getClassLoader());
        insuranceId = in.readString();
        percent = in.readFloat();
        floating = in.readByte() != 0;
        delay = in.readByte() != 0;
    }

    public static final Parcelable.Creator<YGInsurancePlanHospital> CREATOR = new Parcelable.Creator<YGInsurancePlanHospital>() {
        @Override
        public YGInsurancePlanHospital createFromParcel(Parcel in) {
            return new YGInsurancePlanHospital(in);
        }

        @Override
        public YGInsurancePlanHospital[] newArray(int size) {
            return new YGInsurancePlanHospital[size];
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
        dest.writeParcelable(insurance, flags);
        dest.writeString(insuranceId);
        dest.writeFloat(percent);
        dest.writeByte((byte) (floating ? 1 : 0));
        dest.writeByte((byte) (delay ? 1 : 0));
    }
}
