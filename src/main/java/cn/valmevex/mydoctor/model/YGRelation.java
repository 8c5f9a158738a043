package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * Links a symptom to one professional that treats it. Parcelled inside symptoms.
 */
public class YGRelation extends Entity implements Parcelable {

    public YGProfessional professional;

    public YGRelation() {
    }

    protected YGRelation(Parcel in) {
        id = in.readString();
        professional = in.readParcelable(YGProfessional.class.getClassLoader());
    }

    public static final Parcelable.Creator<YGRelation> CREATOR = new Parcelable.Creator<YGRelation>() {
        @Override
        public YGRelation createFromParcel(Parcel in) {
            return new YGRelation(in);
        }

        @Override
        public YGRelation[] newArray(int size) {
            return new YGRelation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(professional, flags);
    }
}
