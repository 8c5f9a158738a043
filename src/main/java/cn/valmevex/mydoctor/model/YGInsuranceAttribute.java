package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * A category of duties in an insurance plan or item. Parcelable because plans carrying it are
 * passed in Bundles.
 */
public class YGInsuranceAttribute extends Entity implements Parcelable {

    public String category;
    public List<YGAttributeDuty> duty_list;

    public YGInsuranceAttribute() {
    }

    protected YGInsuranceAttribute(Parcel in) {
        id = in.readString();
        category = in.readString();
        duty_list = in.createTypedArrayList(YGAttributeDuty.CREATOR);
    }

    public static final Parcelable.Creator<YGInsuranceAttribute> CREATOR = new Parcelable.Creator<YGInsuranceAttribute>() {
        @Override
        public YGInsuranceAttribute createFromParcel(Parcel in) {
            return new YGInsuranceAttribute(in);
        }

        @Override
        public YGInsuranceAttribute[] newArray(int size) {
            return new YGInsuranceAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(category);
        dest.writeTypedList(duty_list);
    }
}
