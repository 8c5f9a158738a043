package cn.valmevex.mydoctor.view.multipleimagepick.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the device gallery and its selection state. The constructor and writeToParcel must
 * keep the same field order.
 */
public class CustomGallery implements Parcelable {

    public String path;
    public boolean isSelected;

    public CustomGallery() {
    }

    protected CustomGallery(Parcel in) {
        path = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CustomGallery> CREATOR = new Parcelable.Creator<CustomGallery>() {
        @Override
        public CustomGallery createFromParcel(Parcel in) {
            return new CustomGallery(in);
        }

        @Override
        public CustomGallery[] newArray(int size) {
            return new CustomGallery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
