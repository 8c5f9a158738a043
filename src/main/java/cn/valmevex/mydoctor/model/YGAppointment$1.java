package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator. newArray returns an array of the requested length with null elements.
 */
final class YGAppointment$1
    implements Parcelable.Creator<YGAppointment> {

    YGAppointment$1()
    {
    }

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
}
