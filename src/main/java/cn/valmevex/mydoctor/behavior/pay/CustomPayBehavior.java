/*
 * Sends the user to CustomPayDetailActivity after a scan-order payment, passing only the paid
 * item's id and availability flag from the PayEntity. The held order is parcelled as one
 * parcelable, written by writeToParcel and read back by the Parcel constructor, but pay() never
 * reads it.
 */
package cn.valmevex.mydoctor.behavior.pay;

import android.content.Context;
import android.os.Parcel;

import cn.valmevex.mydoctor.activity.custom.CustomPayDetailActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.model.YGScanOrder;

public class CustomPayBehavior implements PayBehavior {

    public static final Creator<CustomPayBehavior> CREATOR = new Creator<CustomPayBehavior>() {
        @Override
        public CustomPayBehavior createFromParcel(Parcel in) {
            return new CustomPayBehavior(in);
        }

        @Override
        public CustomPayBehavior[] newArray(int size) {
            return new CustomPayBehavior[size];
        }
    };

    private YGScanOrder order;

    public CustomPayBehavior() {

    }

    /**
     * Stores the result of order.clone(); when cloning throws, order stays null, as with the
     * no-arg constructor.
     */
    public CustomPayBehavior(YGScanOrder order) {
        try {
            this.order = order.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            this.order = null;
        }
    }

    protected CustomPayBehavior(Parcel in) {
        order = in.readParcelable(YGScanOrder.class.getClassLoader());
    }

    @Override
    public void pay(Context context, PayEntity payEntity) {
        CustomPayDetailActivity.start(context, payEntity.commodityId, payEntity.available);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(order, flags);
    }
}
