package cn.valmevex.mydoctor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * A user's rating of a doctor and of the hospital, each with stars and a text. Carried inside
 * parcelled hospitals, so the Parcel constructor and writeToParcel keep the same field order.
 */
public class YGComment extends Entity implements Parcelable {

    public YGUser user;
    public float hospitalStar;
    public String hospitalDesc;
    public float doctorStar;
    public String doctorDesc;
    public Date createdAt;
    /**
     * True for a comment imported from another platform, named by thirdPartName.
     */
    public boolean thirdPart;
    public String thirdPartName;

    public YGComment() {
    }

    /**
     * The hospital stars with one decimal, e.g. "4.5"; empty when not rated.
     */
    public String getHospitalCommentScore(Context context) {
        return formatScore(hospitalStar);
    }

    /**
     * The doctor stars with one decimal, e.g. "4.5"; empty when not rated.
     */
    public String getDoctorCommentScore(Context context) {
        return formatScore(doctorStar);
    }

    private static String formatScore(float star) {
        if (star <= 0) {
            return "";
        }
        return new DecimalFormat("0.0").format(star);
    }

    protected YGComment(Parcel in) {
        id = in.readString();
        user = in.readParcelable(YGUser.class.getClassLoader());
        hospitalStar = in.readFloat();
        hospitalDesc = in.readString();
        doctorStar = in.readFloat();
        doctorDesc = in.readString();
        long created = in.readLong();
        createdAt = created == -1 ? null : new Date(created);
        thirdPart = in.readByte() != 0;
        thirdPartName = in.readString();
    }

    public static final Parcelable.Creator<YGComment> CREATOR = new Parcelable.Creator<YGComment>() {
        @Override
        public YGComment createFromParcel(Parcel in) {
            return new YGComment(in);
        }

        @Override
        public YGComment[] newArray(int size) {
            return new YGComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(user, flags);
        dest.writeFloat(hospitalStar);
        dest.writeString(hospitalDesc);
        dest.writeFloat(doctorStar);
        dest.writeString(doctorDesc);
        // -1 stands for no date.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeByte((byte) (thirdPart ? 1 : 0));
        dest.writeString(thirdPartName);
    }
}
