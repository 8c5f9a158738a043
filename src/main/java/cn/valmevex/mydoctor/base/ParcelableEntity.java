package cn.valmevex.mydoctor.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An entity of the other version that travels in Intents both as a Parcelable and as a
 * Serializable: the Parcel carries the serialized object whole. Each subclass declares
 * {@code CREATOR = creator(ItsClass.class)}.
 */
public abstract class ParcelableEntity implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    protected static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return type.cast(source.readSerializable());
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
