package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A discount or service tag of a hospital, department or appointment. type is "APPOINTMENT" or
 * "OTHER"; for "OTHER" the name holds the service phone number. colorHEX is the tag colour.
 */
public class YGSale extends Entity implements Parcelable {

    public String name;
    public String title;
    public String desc;
    public String type;
    public String colorHEX;

    public YGSale() {
    }

    protected YGSale(Parcel in) {
        id = in.readString();
        name = in.readString();
        title = in.readString();
        desc = in.readString();
        type = in.readString();
        colorHEX = in.readString();
    }

    public static final Parcelable.Creator<YGSale> CREATOR = new Parcelable.Creator<YGSale>() {
        @Override
        public YGSale createFromParcel(Parcel in) {
            return new YGSale(in);
        }

        @Override
        public YGSale[] newArray(int size) {
            return new YGSale[size];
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
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(type);
        dest.writeString(colorHEX);
    }
}
