/*
 * Carries eight private string fields with plain accessors and parcels them in declaration order.
 * Unlike Doctor, every field goes into the parcel, so a round trip through createFromParcel
 * restores the whole object. There is no explicit constructor. The creator uses the implicit one
 * and assigns the private fields directly, which it may do as a nested class.
 */
package cn.valmevex.mydoctor.orders.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Every field is a String, including level and both color forms. Nothing here parses them or
 * checks that colorHEX and colorRGB agree. It is also Serializable, as the hospitals that hold it
 * travel serialized.
 */
public class Sales implements Parcelable, Serializable {

    /**
     * All fields are private, so other code reaches them only through the getters and setters
     * below.
     */
    private String id;
    private String name;
    private String level;
    private String title;
    private String desc;
    private String colorHEX;
    private String _inspect;
    private String colorRGB;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getColorHEX() {
        return colorHEX;
    }

    public void setColorHEX(String colorHEX) {
        this.colorHEX = colorHEX;
    }

    public String get_inspect() {
        return _inspect;
    }

    public void set_inspect(String _inspect) {
        this._inspect = _inspect;
    }

    public String getColorRGB() {
        return colorRGB;
    }

    public void setColorRGB(String colorRGB) {
        this.colorRGB = colorRGB;
    }

    /**
     * 0 means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, name, level, title, desc, colorHEX, _inspect, colorRGB.
        // createFromParcel reads in exactly this order, so both must change together or later
        // fields read the wrong values.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.level);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.colorHEX);
        dest.writeString(this._inspect);
        dest.writeString(this.colorRGB);
    }

    /**
     * Android locates this creator by its static name when unparcelling a Sales.
     */
    public static final Parcelable.Creator<Sales> CREATOR = new Parcelable.Creator<Sales>() {
        @Override
        public Sales createFromParcel(Parcel source) {
            Sales sales = new Sales();
            sales.id = source.readString();
            sales.name = source.readString();
            sales.level = source.readString();
            sales.title = source.readString();
            sales.desc = source.readString();
            sales.colorHEX = source.readString();
            sales._inspect = source.readString();
            sales.colorRGB = source.readString();
            return sales;
        }

        // Only allocates; the array slots start null.
        @Override
        public Sales[] newArray(int size) {
            return new Sales[size];
        }
    };

    /**
     * Each field prints in single quotes, and a null field shows as null inside them, e.g.
     * level='null'.
     */
    @Override
    public String toString() {
        return "Sales{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", level='" + level + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", colorHEX='" + colorHEX + '\'' +
                ", _inspect='" + _inspect + '\'' +
                ", colorRGB='" + colorRGB + '\'' +
                '}';
    }
}
