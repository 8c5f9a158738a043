package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A weekly schedule entry: the doctor sees patients on this weekday in the given time code.
 * Parcelled inside department doctors.
 */
public class YGScheduleWeekday extends Entity implements Parcelable {

    /**
     * 0 is Sunday, 1 Monday ... 6 Saturday.
     */
    public int weekday;
    /**
     * Bit set of the day's slots with numbers left: 1 morning, 2 afternoon, 4 night.
     */
    public int time;

    public YGScheduleWeekday() {
    }

    protected YGScheduleWeekday(Parcel in) {
        id = in.readString();
        weekday = in.readInt();
        time = in.readInt();
    }

    public static final Parcelable.Creator<YGScheduleWeekday> CREATOR = new Parcelable.Creator<YGScheduleWeekday>() {
        @Override
        public YGScheduleWeekday createFromParcel(Parcel in) {
            return new YGScheduleWeekday(in);
        }

        @Override
        public YGScheduleWeekday[] newArray(int size) {
            return new YGScheduleWeekday[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(weekday);
        dest.writeInt(time);
    }
}
