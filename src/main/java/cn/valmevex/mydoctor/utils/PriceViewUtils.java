/*
 * Writes prices given in cents into a current-price TextView and an optional struck-through
 * former-price TextView, choosing which amount goes where by checking which inputs are present.
 * setPriceDisplay treats zero as a real price. setPriceAndVisibility counts only positive amounts,
 * hides the enclosing group when neither is present, and delegates to setDualPrice, setSinglePrice
 * and hideGroup. The two setPriceOrEmpty methods show one amount, or an empty-price resource
 * string, and make their three views visible. No state is kept between calls; each method changes
 * only the views passed in.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

/**
 * Prices are ints in cents shown in yuan through NumberFormatUtils.formatCentsAsYuan, with a string resource or "%s" as
 * the pattern.
 */
public class PriceViewUtils {
    /**
     * A negative amount counts as absent and zero counts as a real price. With both present, the
     * former price is struck through and shown only when it differs: real 1990 and initial 2990
     * show 2990 crossed out beside 1990. With only one present, it goes into priceTextView and the
     * former-price view is hidden. With both negative, no view is touched, so earlier text and
     * visibility stay.
     */
    public static void setPriceDisplay(Context context, TextView priceTextView, TextView oldPriceTextView,
                                       int realPriceInt, int initPriceInt) {
        if (realPriceInt >= 0 && initPriceInt >= 0) {
            if (realPriceInt == initPriceInt) {
                oldPriceTextView.setVisibility(View.GONE);
            } else {
                oldPriceTextView.setVisibility(View.VISIBLE);
                String priceStr = NumberFormatUtils.formatCentsAsYuan(initPriceInt, context.getString(R.string.a_reservation_pay_yg_price));
                oldPriceTextView.setText(priceStr);
                // setFlags replaces every paint flag with the strike-through flag alone, which
                // clears anti-aliasing, so the next line turns it back on.
                oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTextView.getPaint().setAntiAlias(true);
                oldPriceTextView.setVisibility(View.VISIBLE);
            }
            String priceStr = NumberFormatUtils.formatCentsAsYuan(realPriceInt, context.getString(R.string.a_reservation_pay_yg_price));
            priceTextView.setText(priceStr);
        } else {
            // Reached when at least one amount is negative, so a non-negative initial price here
            // means the real price is absent.
            if (initPriceInt >= 0) {
                oldPriceTextView.setVisibility(View.GONE);
                String priceStr = NumberFormatUtils.formatCentsAsYuan(initPriceInt, context.getString(R.string.a_reservation_pay_yg_price));
                priceTextView.setText(priceStr);
                return;
            } else if (realPriceInt >= 0) {
                oldPriceTextView.setVisibility(View.GONE);
                priceTextView.setText(NumberFormatUtils.formatCentsAsYuan(realPriceInt, context.getString(R.string.a_reservation_pay_yg_price)));
            }
        }
    }

    /**
     * Only positive amounts count, and the first wins over the second: first 0 and second 1500
     * show 1500. With neither, the empty-price string is shown. All three views end visible in
     * every branch, and oldPriceView's text is never set here.
     */
    public static void setPriceOrEmptyPreferFirst(TextView priceView,
                                                  TextView oldPriceView,
                                                  TextView priceFlag,
                                                  int firstPrice,
                                                  int secondPrice
    ){
        if (firstPrice > 0) {
            oldPriceView.setVisibility(View.VISIBLE);
            priceFlag.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(NumberFormatUtils.formatCentsAsYuan(firstPrice, "%s"));
        } else if (secondPrice > 0) {
            oldPriceView.setVisibility(View.VISIBLE);
            priceFlag.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(NumberFormatUtils.formatCentsAsYuan(secondPrice, "%s"));
        } else {
            oldPriceView.setVisibility(View.VISIBLE);
            priceFlag.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(R.string.common_hospital_str_empty_price);
        }
    }

    /**
     * Same rule as setPriceOrEmptyPreferFirst, but orgPrice takes priority: real 800 and org 1000
     * show 1000, and real 800 with org 0 shows 800.
     */
    public static void setPriceOrEmpty(TextView priceView,
                                       TextView oldPriceView,
                                       TextView priceFlag,
                                       int realPrice,
                                       int orgPrice){
        if (orgPrice > 0) {
            oldPriceView.setVisibility(View.VISIBLE);
            priceFlag.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(NumberFormatUtils.formatCentsAsYuan(orgPrice, "%s"));
        } else if (realPrice > 0) {
            oldPriceView.setVisibility(View.VISIBLE);
            priceFlag.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(NumberFormatUtils.formatCentsAsYuan(realPrice, "%s"));
        } else {
            oldPriceView.setVisibility(View.VISIBLE);
            priceFlag.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(R.string.common_hospital_str_empty_price);
        }
    }

    public static void setPriceAndVisibility(Context context,
                                             TextView priceTextView,
                                             TextView oldPriceTextView,
                                             int realPriceInt,
                                             int initPriceInt,
                                             ViewGroup priceGroup) {
        // The group is made visible first so that a group hidden by an earlier call reappears; the
        // last branch hides it again when both amounts are zero or negative.
        priceGroup.setVisibility(View.VISIBLE);
        if (realPriceInt > 0 && initPriceInt > 0) {
            setDualPrice(context, priceTextView, oldPriceTextView, realPriceInt, initPriceInt);
        } else if (initPriceInt > 0) {
            setSinglePrice(context, priceTextView, oldPriceTextView, initPriceInt);
        } else if (realPriceInt > 0) {
            setSinglePrice(context, priceTextView, oldPriceTextView, realPriceInt);
        } else {
            hideGroup(priceGroup);
        }
    }

    /**
     * Does no sign check itself and relies on the caller; equal amounts hide the former-price view
     * and show the amount once.
     */
    public static void setDualPrice(Context context, TextView priceTextView, TextView oldPriceTextView, int realPriceInt, int initPriceInt) {
        if (realPriceInt == initPriceInt) {
            oldPriceTextView.setVisibility(View.GONE);
        } else {
            oldPriceTextView.setVisibility(View.VISIBLE);
            String priceStr = NumberFormatUtils.formatCentsAsYuan(initPriceInt, context.getString(R.string.a_reservation_pay_yg_price));
            oldPriceTextView.setText(priceStr);

            oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceTextView.getPaint().setAntiAlias(true);
            oldPriceTextView.setVisibility(View.VISIBLE);
        }
        String priceStr = NumberFormatUtils.formatCentsAsYuan(realPriceInt, context.getString(R.string.a_reservation_pay_yg_price));
        priceTextView.setText(priceStr);
    }

    /**
     * The parameter receives whichever single amount is present, not only the initial price, and
     * the former-price view is always hidden.
     */
    public static void setSinglePrice(Context context, TextView priceTextView, TextView oldPriceTextView, int initPriceInt) {
        oldPriceTextView.setVisibility(View.GONE);
        String priceStr = NumberFormatUtils.formatCentsAsYuan(initPriceInt, context.getString(R.string.a_reservation_pay_yg_price));
        priceTextView.setText(priceStr);
    }

    /**
     * GONE also removes the group from layout, so surrounding views take its space.
     */
    public static void hideGroup(ViewGroup priceGroup) {
        priceGroup.setVisibility(View.GONE);
    }
}
