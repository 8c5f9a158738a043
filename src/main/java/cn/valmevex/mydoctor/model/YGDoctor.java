package cn.valmevex.mydoctor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * A doctor as the API returns it. Parcelled inside appointments, so the Parcel constructor and
 * writeToParcel keep the same field order.
 */
public class YGDoctor extends Entity implements Parcelable, Cloneable {

    public String name;
    public String avatar;
    /**
     * True for a male doctor; picks the default avatar.
     */
    public boolean gender;
    public String title;
    public String fullTitle;
    public String special;
    public String desc;
    public String phoneNumber;
    /**
     * Years of practice.
     */
    public int career;
    public float star;
    public int starCount;
    /**
     * Recommend score; 600 and above marks a consultation doctor.
     */
    public int recommend;
    /**
     * Works in a grade 3A hospital.
     */
    public boolean threeA;
    /**
     * Offers free expert consultation (ChunYu) on the detail page.
     */
    public boolean popular;
    public boolean favorite;
    /**
     * True when the user filtered by an insurance.
     */
    public boolean selectedInsurance;
    /**
     * Total hits of a recommend query, carried on each doctor of the page.
     */
    public int allDoctorCount;
    /**
     * Hospital the doctor was opened from.
     */
    public String hospitalID;
    public YGProfessional professional;
    public List<YGProfessional> professionals;
    public List<YGComment> comments;
    /**
     * The doctor's schedule in each hospital department.
     */
    public List<YGDepartmentDoctor> relations;
    public YGDepartmentDoctor departmentDoctor;

    public YGDoctor() {
    }

    /**
     * A shallow copy: lists and nested objects are shared with the original.
     */
    @Override
    public YGDoctor clone() throws CloneNotSupportedException {
        return (YGDoctor) super.clone();
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPopular() {
        return popular;
    }

    /**
     * Names of the doctor's professionals joined by "、", or the single professional's name; empty
     * when there is none.
     */
    public String getProfessionals() {
        StringBuilder builder = new StringBuilder();
        if (professionals != null) {
            for (YGProfessional item : professionals) {
                if (item == null || item.name == null || item.name.length() == 0) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append("、");
                }
                builder.append(item.name);
            }
        }
        if (builder.length() == 0 && professional != null && professional.name != null) {
            builder.append(professional.name);
        }
        return builder.toString();
    }

    /**
     * Years of practice rounded down to a multiple of 5: below 5 gives "5年以下", 12 gives
     * "10年以上".
     */
    public String getCareerDisplay(Context context) {
        if (career < 5) {
            return "5年以下";
        }
        return career / 5 * 5 + "年以上";
    }

    protected YGDoctor(Parcel in) {
        id = in.readString();
        _type = in.readString();
        name = in.readString();
        avatar = in.readString();
        gender = in.readByte() != 0;
        title = in.readString();
        fullTitle = in.readString();
        special = in.readString();
        desc = in.readString();
        phoneNumber = in.readString();
        career = in.readInt();
        star = in.readFloat();
        starCount = in.readInt();
        recommend = in.readInt();
        threeA = in.readByte() != 0;
        popular = in.readByte() != 0;
        favorite = in.readByte() != 0;
        selectedInsurance = in.readByte() != 0;
        allDoctorCount = in.readInt();
        hospitalID = in.readString();
        professional = in.readParcelable(YGProfessional.class.getClassLoader());
        professionals = in.createTypedArrayList(YGProfessional.CREATOR);
        comments = in.createTypedArrayList(YGComment.CREATOR);
        relations = in.createTypedArrayList(YGDepartmentDoctor.CREATOR);
        departmentDoctor = in.readParcelable(YGDepartmentDoctor.class.getClassLoader());
    }

    public static final Parcelable.Creator<YGDoctor> CREATOR = new Parcelable.Creator<YGDoctor>() {
        @Override
        public YGDoctor createFromParcel(Parcel in) {
            return new YGDoctor(in);
        }

        @Override
        public YGDoctor[] newArray(int size) {
            return new YGDoctor[size];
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
        dest.writeString(avatar);
        dest.writeByte((byte) (gender ? 1 : 0));
        dest.writeString(title);
        dest.writeString(fullTitle);
        dest.writeString(special);
        dest.writeString(desc);
        dest.writeString(phoneNumber);
        dest.writeInt(career);
        dest.writeFloat(star);
        dest.writeInt(starCount);
        dest.writeInt(recommend);
        dest.writeByte((byte) (threeA ? 1 : 0));
        dest.writeByte((byte) (popular ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (selectedInsurance ? 1 : 0));
        dest.writeInt(allDoctorCount);
        dest.writeString(hospitalID);
        dest.writeParcelable(professional, flags);
        dest.writeTypedList(professionals);
        dest.writeTypedList(comments);
        dest.writeTypedList(relations);
        dest.writeParcelable(departmentDoctor, flags);
    }
}
