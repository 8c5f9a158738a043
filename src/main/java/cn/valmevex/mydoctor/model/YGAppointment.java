/*
 * Holds one appointment: the names and ids of its hospital, department and doctor, the linked
 * objects themselves, the user, a state, a period code and two dates. It formats the date and the
 * period for display and passes itself between components through an Android Parcel. writeToParcel
 * and the Parcel constructor must handle the fields in the same order and with the same types, or
 * everything after the first mismatch is read wrongly.
 */
package cn.valmevex.mydoctor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.utils.DateUtils;

import java.util.Date;

public class YGAppointment extends Entity implements Parcelable {

    public String doctorName;
    public String departmentName;
    public String hospitalName;
    /**
     * Period code: getFormatTime maps 1, 2 and 3 to the first three entries of the period_names
     * array, and any other value, including 0, to an empty string.
     */
    public int time;
    public YGDepartment department;
    public YGDoctor doctor;
    public YGHospital hospital;
    public String hospitalId;
    public String doctorId;
    public String departmentId;
    public String userId;
    public String scheduleId;
    public Date date;
    public YGUser ygUser;
    public String state;
    public Date createdAt;

    public YGAppointment() {
    }

    /**
     * Returns the formatted date, then a full-width comma, then the week-day name that DateUtils
     * gives for that date; returns an empty string when date is null.
     */
    public String getFormatDate() {
        String result = "";
        if (date != null) {
            result = DateUtils.formatDate(date) + "，" + DateUtils.getWeekName(DateUtils.getWeekDay(date));
        }
        return result;
    }

    public String getFormatTime(Context context) {
        String result = "";
        // The array needs at least three entries, or codes 2 and 3 would index past its end.
        String[] titles = context.getResources().getStringArray(R.array.period_names);
        switch (time) {
            case 1:
                result = titles[0];
                break;
            case 2:
                result = titles[1];
                break;
            case 3:
                result = titles[2];
                break;
        }
        return result;
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them, so a field added to or
     * removed from one method must be matched in the other.
     */
    protected YGAppointment(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so that its class can be
        // found when it is rebuilt.
        ygUser = in.readParcelable(YGUser.class.getClassLoader());
        state = in.readString();
        time = in.readInt();
        doctorName = in.readString();
        departmentName = in.readString();
        hospitalName = in.readString();
        department = in.readParcelable(YGDepartment.class.getClassLoader());
        doctor = in.readParcelable(YGDoctor.class.getClassLoader());
        hospital = in.readParcelable(YGHospital.class.getClassLoader());
        hospitalId = in.readString();
        doctorId = in.readString();
        departmentId = in.readString();
        userId = in.readString();
        scheduleId = in.readString();
        // Both dates arrive as epoch milliseconds; -1 stands for no date.
        long dateTime = in.readLong();
        date = dateTime == -1 ? null : new Date(dateTime);
        long createdTime = in.readLong();
        createdAt = createdTime == -1 ? null : new Date(createdTime);
    }

    /**
     * The platform uses this creator to rebuild appointments from a Parcel. newArray returns an
     * array of the requested length with null elements.
     */
    public static final Parcelable.Creator<YGAppointment> CREATOR = new Parcelable.Creator<YGAppointment>() {

        @Override
        public YGAppointment createFromParcel(Parcel parcel)
        {
            return new YGAppointment(parcel);
        }

        @Override
        public YGAppointment[] newArray(int i)
        {
            return new YGAppointment[i];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, so no special content flags are reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same flags are passed on to each nested Parcelable as it is written.
        dest.writeParcelable(ygUser, flags);
        dest.writeString(state);
        dest.writeInt(time);
        dest.writeString(doctorName);
        dest.writeString(departmentName);
        dest.writeString(hospitalName);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(doctor, flags);
        dest.writeParcelable(hospital, flags);
        dest.writeString(hospitalId);
        dest.writeString(doctorId);
        dest.writeString(departmentId);
        dest.writeString(userId);
        dest.writeString(scheduleId);
        // date and createdAt are written as epoch milliseconds; -1 stands for no date.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
    }
}
