package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * One duty of an insurance attribute, such as a covered item and its value. Passed between the
 * duty screens in Intents, so the constructor and writeToParcel keep the same field order.
 */
public class YGAttributeDuty extends Entity implements Parcelable {

    public String name;
    public String value;
    public String category;

    public YGAttributeDuty() {
    }

    protected YGAttributeDuty(Parcel in) {
        id = in.readString();
        name = in.readString();
        value = in.readString();
        category = in.readString();
    }

    public static final Parcelable.Creator<YGAttributeDuty> CREATOR = new Parcelable.Creator<YGAttributeDuty>() {
        @Override
        public YGAttributeDuty createFromParcel(Parcel in) {
            return new YGAttributeDuty(in);
        }

        @Override
        public YGAttributeDuty[] newArray(int size) {
            return new YGAttributeDuty[size];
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
        dest.writeString(value);
        dest.writeString(category);
    }
}
