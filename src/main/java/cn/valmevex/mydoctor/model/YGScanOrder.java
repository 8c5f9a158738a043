package cn.valmevex.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.constants.CacheConfig;
import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * A payment order made by scanning a hospital code. amount is in cents; amountValue is the same
 * amount in yuan as the detail screen shows it. orderStatus is WAIT, PAID, CANCELED, REFUNDING or
 * REFUND. The constructor and writeToParcel must keep the same field order.
 */
public class YGScanOrder extends Entity implements Parcelable, Cloneable {

    public YGHospital hospital;
    public int amount;
    public String amountValue;
    public String remark;
    public String orderStatus;
    public Date chargedAt;
    public Date createdAt;

    public YGScanOrder() {
    }

    /**
     * true once a waiting order can no longer be paid: CacheConfig.cacheTimeoutMillis or more have
     * passed since createdAt. Without createdAt the order never expires.
     */
    public boolean expired() {
        if (createdAt == null) {
            return false;
        }
        return System.currentTimeMillis() - createdAt.getTime() >= CacheConfig.cacheTimeoutMillis;
    }

    /**
     * Shallow copy: the hospital is shared.
     */
    @Override
    public YGScanOrder clone() throws CloneNotSupportedException {
        return (YGScanOrder) super.clone();
    }

    protected YGScanOrder(Parcel in) {
        id = in.readString();
        _type = in.readString();
        hospital = (YGHospital) in.readValue(YGScanOrder.class.getClassLoader());
        amount = in.readInt();
        amountValue = in.readString();
        remark = in.readString();
        orderStatus = in.readString();
        long chargedTime = in.readLong();
        chargedAt = chargedTime == -1 ? null : new Date(chargedTime);
        long createdTime = in.readLong();
        createdAt = createdTime == -1 ? null : new Date(createdTime);
    }

    public static final Parcelable.Creator<YGScanOrder> CREATOR = new Parcelable.Creator<YGScanOrder>() {
        @Override
        public YGScanOrder createFromParcel(Parcel in) {
            return new YGScanOrder(in);
        }

        @Override
        public YGScanOrder[] newArray(int size) {
            return new YGScanOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * hospital goes through writeValue, so it must be null, Parcelable or Serializable. A null date
     * is written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(_type);
        dest.writeValue(hospital);
        dest.writeInt(amount);
        dest.writeString(amountValue);
        dest.writeString(remark);
        dest.writeString(orderStatus);
        dest.writeLong(chargedAt == null ? -1 : chargedAt.getTime());
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
    }
}
