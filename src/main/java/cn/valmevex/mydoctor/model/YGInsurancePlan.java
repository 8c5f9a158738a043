package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * An insurance plan of a company. The detail screen hands it to its pages in Bundles, so the
 * constructor and writeToParcel keep the same field order.
 */
public class YGInsurancePlan extends Entity implements Parcelable {

    public String name;
    public String desc;
    public String note;
    public String companyId;
    public boolean stopSaling;
    /**
     * Share of the cost the plan covers, as a fraction (0.7 means 70%).
     */
    public float percent;
    public boolean floating;
    public YGInsuranceCompany company;
    /**
     * Price table rows by age band.
     */
    public List<YGInsurancePlanMeta> meta;
    public List<YGInsuranceAttribute> attributes;
    public List<YGInsurancePlanHospital> insurancePlanHospitals;

    public YGInsurancePlan() {
    }

    protected YGInsurancePlan(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        note = in.readString();
        companyId = in.readString();
        stopSaling = in.readByte() != 0;
        percent = in.readFloat();
        floating = in.readByte() != 0;
        company = in.readParcelable(YGInsuranceCompany.class.getClassLoader());
        meta = in.createTypedArrayList(YGInsurancePlanMeta.CREATOR);
        attributes = in.createTypedArrayList(YGInsuranceAttribute.CREATOR);
        insurancePlanHospitals = in.createTypedArrayList(YGInsurancePlanHospital.CREATOR);
    }

    public static final Parcelable.Creator<YGInsurancePlan> CREATOR = new Parcelable.Creator<YGInsurancePlan>() {
        @Override
        public YGInsurancePlan createFromParcel(Parcel in) {
            return new YGInsurancePlan(in);
        }

        @Override
        public YGInsurancePlan[] newArray(int size) {
            return new YGInsurancePlan[size];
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
        dest.writeString(desc);
        dest.writeString(note);
        dest.writeString(companyId);
        dest.writeByte((byte) (stopSaling ? 1 : 0));
        dest.writeFloat(percent);
        dest.writeByte((byte) (floating ? 1 : 0));
        dest.writeParcelable(company, flags);
        dest.writeTypedList(meta);
        dest.writeTypedList(attributes);
        dest.writeTypedList(insurancePlanHospitals);
    }
}
