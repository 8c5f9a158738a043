package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator. newArray returns an array of the requested length with null elements.
 */
final class BodyArea$1
    implements Parcelable.Creator<BodyArea> {

    BodyArea$1()
    {
    }

    @Override
    public BodyArea createFromParcel(Parcel parcel)
    {
        return new BodyArea(parcel);
    }

    @Override
    public BodyArea[] newArray(int i)
    {
        return new BodyArea[i];
    }
}
