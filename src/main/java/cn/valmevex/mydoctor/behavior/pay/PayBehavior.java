/*
 * What to do after a payment, chosen per order type; it must be parcelable.
 */
package cn.valmevex.mydoctor.behavior.pay;

import android.content.Context;
import android.os.Parcelable;

import cn.valmevex.mydoctor.activity.pay.PayEntity;

/**
 * 表示一个支付行为
 */
public interface PayBehavior extends Parcelable{

    void pay(Context context, PayEntity payEntity);
}
