package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * An account bound to the user. provider is one of the PlatformTypeEnum values.
 */
public class YGPassport extends Entity implements Parcelable {

    public String provider;

    public YGPassport() {
    }

    protected YGPassport(Parcel in) {
        id = in.readString();
        _type = in.readString();
        provider = in.readString();
    }

    public static final Parcelable.Creator<YGPassport> CREATOR = new Parcelable.Creator<YGPassport>() {
        @Override
        public YGPassport createFromParcel(Parcel in) {
            return new YGPassport(in);
        }

        @Override
        public YGPassport[] newArray(int size) {
            return new YGPassport[size];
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
        dest.writeString(provider);
    }
}
