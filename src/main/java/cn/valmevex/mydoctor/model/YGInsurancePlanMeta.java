package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * One row of a plan's price table: an age band label and its price.
 */
public class YGInsurancePlanMeta extends Entity implements Parcelable {

    public String label;
    public String value;

    public YGInsurancePlanMeta() {
    }

    protected YGInsurancePlanMeta(Parcel in) {
        id = in.readString();
        label = in.readString();
        value = in.readString();
    }

    public static final Parcelable.Creator<YGInsurancePlanMeta> CREATOR = new Parcelable.Creator<YGInsurancePlanMeta>() {
        @Override
        public YGInsurancePlanMeta createFromParcel(Parcel in) {
            return new YGInsurancePlanMeta(in);
        }

        @Override
        public YGInsurancePlanMeta[] newArray(int size) {
            return new YGInsurancePlanMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(value);
    }
}
