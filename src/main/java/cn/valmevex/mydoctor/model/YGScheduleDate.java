package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * A schedule entry for one calendar date with the day's time code. Parcelled inside department
 * doctors.
 */
public class YGScheduleDate extends Entity implements Parcelable {

    public Date date;
    /**
     * Bit set of the day's slots with numbers left: 1 morning, 2 afternoon, 4 night.
     */
    public int time;

    public YGScheduleDate() {
    }

    protected YGScheduleDate(Parcel in) {
        id = in.readString();
        long millis = in.readLong();
        date = millis == -1 ? null : new Date(millis);
        time = in.readInt();
    }

    public static final Parcelable.Creator<YGScheduleDate> CREATOR = new Parcelable.Creator<YGScheduleDate>() {
        @Override
        public YGScheduleDate createFromParcel(Parcel in) {
            return new YGScheduleDate(in);
        }

        @Override
        public YGScheduleDate[] newArray(int size) {
            return new YGScheduleDate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // -1 stands for no date.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeInt(time);
    }
}
