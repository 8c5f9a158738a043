package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * A medical professional (specialty). Top-level professionals carry their sub-professionals; the
 * static list is cached in SQLite with a rank. Sent in Bundles, so the Parcel constructor and
 * writeToParcel keep the same field order.
 */
public class YGProfessional extends Entity implements Parcelable {

    public String name;
    public String shortName;
    public String desc;
    public String icon;
    /**
     * Who the professional treats: "GENERAL", "ADULT", "MAN", "WOMAN" or "CHILDREN".
     */
    public String personType;
    /**
     * Display order, ascending; 0 or below means unranked.
     */
    public int rank;
    public List<YGProfessional> sub;
    public List<YGProfessional> children;

    public YGProfessional() {
    }

    public String getId() {
        return id;
    }

    protected YGProfessional(Parcel in) {
        id = in.readString();
        name = in.readString();
        shortName = in.readString();
        desc = in.readString();
        icon = in.readString();
        personType = in.readString();
        rank = in.readInt();
        sub = in.createTypedArrayList(YGProfessional.CREATOR);
        children = in.createTypedArrayList(YGProfessional.CREATOR);
    }

    public static final Parcelable.Creator<YGProfessional> CREATOR = new Parcelable.Creator<YGProfessional>() {
        @Override
        public YGProfessional createFromParcel(Parcel in) {
            return new YGProfessional(in);
        }

        @Override
        public YGProfessional[] newArray(int size) {
            return new YGProfessional[size];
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
        dest.writeString(desc);
        dest.writeString(icon);
        dest.writeString(personType);
        dest.writeInt(rank);
        dest.writeTypedList(sub);
        dest.writeTypedList(children);
    }
}
