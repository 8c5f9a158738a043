package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A city the service covers. Cached in SQLite (hot stored as isHot 1 or 0), kept as JSON in the
 * preferences, handed out as clones by CityManager and returned by the city picker in an Intent,
 * so the Parcel constructor and writeToParcel keep the same field order.
 */
public class YGCity extends Entity implements Parcelable, Cloneable {

    public String name;
    /**
     * Administrative division code, e.g. "110000" for Beijing.
     */
    public String cityId;
    /**
     * Map provider city code, e.g. "131" for Beijing; matched against the located city.
     */
    public String cityCode;
    public double latitude;
    public double longitude;
    public int rank;
    public boolean hot;
    /**
     * SQLite column for hot.
     */
    public int isHot;

    public YGCity() {
    }

    /**
     * A shallow copy; every field is a value or an immutable string.
     */
    @Override
    public YGCity clone() throws CloneNotSupportedException {
        return (YGCity) super.clone();
    }

    protected YGCity(Parcel in) {
        id = in.readString();
        _type = in.readString();
        name = in.readString();
        cityId = in.readString();
        cityCode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        rank = in.readInt();
        hot = in.readByte() != 0;
        isHot = in.readInt();
    }

    public static final Parcelable.Creator<YGCity> CREATOR = new Parcelable.Creator<YGCity>() {
        @Override
        public YGCity createFromParcel(Parcel in) {
            return new YGCity(in);
        }

        @Override
        public YGCity[] newArray(int size) {
            return new YGCity[size];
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
        dest.writeString(cityId);
        dest.writeString(cityCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(rank);
        dest.writeByte((byte) (hot ? 1 : 0));
        dest.writeInt(isHot);
    }
}
