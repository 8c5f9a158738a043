package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.List;

/**
 * A symptom with the professionals that treat it. Sent in Bundles, so the Parcel constructor and
 * writeToParcel keep the same field order.
 */
public class YGSymptom extends Entity implements Parcelable {

    public String name;
    /**
     * Who the symptom concerns: "GENERAL", "ADULT", "MAN", "WOMAN" or "CHILDREN".
     */
    public String personType;
    public List<YGRelation> professionals;

    public YGSymptom() {
    }

    protected YGSymptom(Parcel in) {
        id = in.readString();
        name = in.readString();
        personType = in.readString();
        professionals = in.createTypedArrayList(YGRelation.CREATOR);
    }

    public static final Parcelable.Creator<YGSymptom> CREATOR = new Parcelable.Creator<YGSymptom>() {
        @Override
        public YGSymptom createFromParcel(Parcel in) {
            return new YGSymptom(in);
        }

        @Override
        public YGSymptom[] newArray(int size) {
            return new YGSymptom[size];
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
        dest.writeString(personType);
        dest.writeTypedList(professionals);
    }
}
