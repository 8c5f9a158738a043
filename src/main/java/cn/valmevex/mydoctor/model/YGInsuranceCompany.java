package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * An insurance company with its plans. Parcelable because a plan passed in a Bundle carries its
 * company.
 */
public class YGInsuranceCompany extends Entity implements Parcelable {

    public String name;
    public String shortName;
    public String logo;
    public String phoneNumber;
    public List<YGInsurancePlan> plans;

    public YGInsuranceCompany() {
    }

    public String getId() {
        return id;
    }

    protected YGInsuranceCompany(Parcel in) {
        id = in.readString();
        name = in.readString();
        shortName = in.readString();
        logo = in.readString();
        phoneNumber = in.readString();
        plans = in.createTypedArrayList(YGInsurancePlan.CREATOR);
    }

    public static final Parcelable.Creator<YGInsuranceCompany> CREATOR = new Parcelable.Creator<YGInsuranceCompany>() {
        @Override
        public YGInsuranceCompany createFromParcel(Parcel in) {
            return new YGInsuranceCompany(in);
        }

        @Override
        public YGInsuranceCompany[] newArray(int size) {
            return new YGInsuranceCompany[size];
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
        dest.writeString(shortName);
        dest.writeString(logo);
        dest.writeString(phoneNumber);
        dest.writeTypedList(plans);
    }
}
