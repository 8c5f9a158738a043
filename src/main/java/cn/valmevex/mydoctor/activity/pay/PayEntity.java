/*
 * Carries one payment between screens as a Parcelable: title, discount text, commodity ID and
 * type, amount in cents, creation time and a PayBehavior. The Parcel constructor reads fields back
 * in exactly the order writeToParcel writes them, and CREATOR uses that constructor to rebuild
 * instances.
 */
package cn.valmevex.mydoctor.activity.pay;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valmevex.mydoctor.behavior.pay.PayBehavior;

import java.util.Date;

/**
 * 支付统一处理Entity
 */
public class PayEntity implements Parcelable {

    public PayEntity() {
    }

    /** 标题 */
    public String title;

    /** 优惠信息 */
    public String discountInfo;

    /** 业务商品ID */
    public String commodityId;
    /** 业务商品名称 */
    public String commodityType;

    /** 金额（单位：分） */
    public int amount;

    /** 支付过期时间 */
    public Date createTime;

    /** 业务逻辑处理类 */
    public PayBehavior behavior;

    /** 是否是可用状态 */
    public boolean available;

    /**
     * Reads must stay in the same order and types as writeToParcel, or every later field is read
     * from the wrong position.
     */
    protected PayEntity(Parcel in) {
        title = in.readString();
        discountInfo = in.readString();
        commodityId = in.readString();
        commodityType = in.readString();
        amount = in.readInt();
        // A null createTime is written as -1, so it comes back as a Date at -1 ms, not as null.
        // available is not written, so it is false after unparceling.
        createTime = new Date(in.readLong());
        
        // Uses PayBehavior's class loader so the concrete behavior class can be found when
        // unparceling.
        behavior = in.readParcelable(PayBehavior.class.getClassLoader());
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(discountInfo);
        dest.writeString(commodityId);
        dest.writeString(commodityType);
        dest.writeInt(amount);
        // A placeholder long is always written so the reader's fixed field order stays aligned
        // even when createTime is null.
        if (createTime != null) {
            dest.writeLong(createTime.getTime());
        } else {
            dest.writeLong(-1);
        }
        
        dest.writeParcelable(behavior, flags);
        
    }

    public static final Creator<PayEntity> CREATOR = new Creator<PayEntity>() {
        @Override
        public PayEntity createFromParcel(Parcel in) {
            return new PayEntity(in);
        }

        @Override
        public PayEntity[] newArray(int size) {
            return new PayEntity[size];
        }
    };
}
