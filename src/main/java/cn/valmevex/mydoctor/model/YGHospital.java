package cn.valmevex.mydoctor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.Entity;

import com.valmevex.yuguolibrary.text.DistanceFormatter;

import java.util.List;

/**
 * A hospital as the API returns it. Also cached in SQLite per city (cityID, namePinYin) and sent
 * in Intents, so the Parcel constructor and writeToParcel keep the same field order.
 */
public class YGHospital extends Entity implements Parcelable, Cloneable {

    public String name;
    public String shortName;
    public String tinyName;
    public String desc;
    public String featureDesc;
    public String address;
    public String businessHours;
    public String phoneNumber;
    /**
     * "ONLINE", "PHONE"... The phone booking screens force "PHONE" before creating an appointment.
     */
    public String appointmentType;
    /**
     * Treatment instructions shown on the manual appointment screen.
     */
    public String disclaimer;
    public List<String> images;
    public float star;
    public int starCount;
    public int goodDoctorCount;
    /**
     * Prices in cents.
     */
    public int ygPrice;
    public int price;
    public int minPrice;
    /**
     * Distance from the user in km, 0 when the server did not compute it.
     */
    public float distance;
    public double latitude;
    public double longitude;
    public boolean isOnline;
    public int insurancePlanCount;
    /**
     * Total hits of a recommend query, carried on each hospital of the page.
     */
    public int allHospitalCount;
    /**
     * Like state and like count of the hospital.
     */
    public int like;
    public int like_count;
    public List<YGSale> sales;
    public List<YGComment> comments;
    public List<YGDepartment> departments;
    public List<YGInsurancePlanHospital> insurancePlans;
    /**
     * How the user's insurance pays at this hospital, when one applies.
     */
    public YGInsurancePlanHospital insurance;
    public YGInsurancePlanHospital insurancePlanHospital;
    public YGInsurancePlan insurancePlan;
    /**
     * True when the user filtered by an insurance that has no data for this hospital.
     */
    public boolean selectedInsurance;
    /**
     * Share of the cost the user's insurance covers here, as a fraction (0.7 means 70%).
     */
    public float percent;

    // Local columns of the SQLite cache.
    public String cityID;
    public String namePinYin;
    public String firstLetter;

    public YGHospital() {
    }

    /**
     * A shallow copy: lists and nested objects are shared with the original.
     */
    @Override
    public YGHospital clone() throws CloneNotSupportedException {
        return (YGHospital) super.clone();
    }

    public String getId() {
        return id;
    }

    /**
     * The distance in km with one decimal, e.g. "2.5km"; an empty string without a distance.
     */
    public String getDistanceDisplay() {
        if (distance <= 0) {
            return "";
        }
        return DistanceFormatter.formatDistance(distance);
    }

    /**
     * The share the user pays, in whole percent, e.g. percent 0.7 gives "30".
     */
    public String getPayPercentSelf() {
        return String.valueOf(Math.round((1 - percent) * 100));
    }

    /**
     * The insurance plan count line of the detail page, filled with the number of plans.
     */
    public String getInsurancePlanCountStr(Context context) {
        int count = insurancePlans != null ? insurancePlans.size() : insurancePlanCount;
        return String.format(context.getResources().getString(
                R.string.doctor_detail_schedule_insurance_title), count);
    }

    protected YGHospital(Parcel in) {
        id = in.readString();
        _type = in.readString();
        name = in.readString();
        shortName = in.readString();
        tinyName = in.readString();
        desc = in.readString();
        featureDesc = in.readString();
        address = in.readString();
        businessHours = in.readString();
        phoneNumber = in.readString();
        appointmentType = in.readString();
        disclaimer = in.readString();
        images = in.createStringArrayList();
        star = in.readFloat();
        starCount = in.readInt();
        goodDoctorCount = in.readInt();
        ygPrice = in.readInt();
        price = in.readInt();
        minPrice = in.readInt();
        distance = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        isOnline = in.readByte() != 0;
        insurancePlanCount = in.readInt();
        allHospitalCount = in.readInt();
        like = in.readInt();
        like_count = in.readInt();
        sales = in.createTypedArrayList(YGSale.CREATOR);
        comments = in.createTypedArrayList(YGComment.CREATOR);
        departments = in.createTypedArrayList(YGDepartment.CREATOR);
        insurancePlans = in.createTypedArrayList(YGInsurancePlanHospital.CREATOR);
        insurance = in.readParcelable(YGInsurancePlanHospital.class.getClassLoader());
        insurancePlanHospital = in.readParcelable(YGInsurancePlanHospital.class.getClassLoader());
        insurancePlan = in.readParcelable(YGInsurancePlan.class.getClassLoader());
        selectedInsurance = in.readByte() != 0;
        percent = in.readFloat();
        cityID = in.readString();
        namePinYin = in.readString();
        firstLetter = in.readString();
    }

    public static final Parcelable.Creator<YGHospital> CREATOR = new Parcelable.Creator<YGHospital>() {
        @Override
        public YGHospital createFromParcel(Parcel in) {
            return new YGHospital(in);
        }

        @Override
        public YGHospital[] newArray(int size) {
            return new YGHospital[size];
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
        dest.writeString(shortName);
        dest.writeString(tinyName);
        dest.writeString(desc);
        dest.writeString(featureDesc);
        dest.writeString(address);
        dest.writeString(businessHours);
        dest.writeString(phoneNumber);
        dest.writeString(appointmentType);
        dest.writeString(disclaimer);
        dest.writeStringList(images);
        dest.writeFloat(star);
        dest.writeInt(starCount);
        dest.writeInt(goodDoctorCount);
        dest.writeInt(ygPrice);
        dest.writeInt(price);
        dest.writeInt(minPrice);
        dest.writeFloat(distance);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeInt(insurancePlanCount);
        dest.writeInt(allHospitalCount);
        dest.writeInt(like);
        dest.writeInt(like_count);
        dest.writeTypedList(sales);
        dest.writeTypedList(comments);
        dest.writeTypedList(departments);
        dest.writeTypedList(insurancePlans);
        dest.writeParcelable(insurance, flags);
        dest.writeParcelable(insurancePlanHospital, flags);
        dest.writeParcelable(insurancePlan, flags);
        dest.writeByte((byte) (selectedInsurance ? 1 : 0));
        dest.writeFloat(percent);
        dest.writeString(cityID);
        dest.writeString(namePinYin);
        dest.writeString(firstLetter);
    }
}
