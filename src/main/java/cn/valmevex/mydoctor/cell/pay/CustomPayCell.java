/*
 * Shows one scan-payment order as a list row with its hospital name, charge or creation time, fee
 * and a payment-state area. refresh fills the text fields, looks up the two state TextViews, then
 * calls updateState. updateState picks a PayStateBase subclass from orderStatus and renders it.
 * Those state objects are cached in fields for the order they were built for and dropped when the
 * cell's data object changes. One CountdownTextTimer per cell is shared by every state that
 * receives it. Tapping the row opens the order's detail screen.
 */
package cn.valmevex.mydoctor.cell.pay;

import android.content.Context;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.custompay.state.PaidPayState;
import cn.valmevex.mydoctor.custompay.state.PayStateBase;
import cn.valmevex.mydoctor.custompay.state.PayCanceledState;
import cn.valmevex.mydoctor.custompay.state.PayWaitingState;
import cn.valmevex.mydoctor.custompay.state.RefundedState;
import cn.valmevex.mydoctor.custompay.state.RefundingState;
import cn.valmevex.mydoctor.custompay.state.CancelledPayState;
import cn.valmevex.mydoctor.activity.custom.CustomPayDetailActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGScanOrder;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;

import java.math.BigInteger;
import java.util.Date;

public class CustomPayCell extends ListViewCell<YGScanOrder> {
    private TextView stateView; //状态view

    private TextView statePayView;

    public PayStateBase waitState; //待支付状态

    public PayStateBase currentState; //当前状态

    public PayStateBase canceledState; //取消状态

    public PayStateBase refundingState; //退款中状态

    public PayStateBase paidState; //支付状态

    public PayStateBase refundState; //已退款状态

    public PayStateBase expiredState; //待支付已过期状态

    /**
     * Only the WAIT, expired, PAID and CANCELED branches hand this timer to their state; the
     * refunding and refunded states never receive it.
     */
    private CountdownTextTimer helper = new CountdownTextTimer();//时间倒计时

    /**
     * Compared by reference with data in updateState, so a recycled cell bound to a different
     * order object rebuilds all of its states.
     */
    private YGScanOrder stateData; //状态对象所属的订单

    public CustomPayCell(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        // Passes both the order's id and the order object itself to the detail screen.
        CustomPayDetailActivity.start(context, data.id, data,false);
    }

    @Override
    public void refresh() {
        //标题
        if (data.hospital != null) {
            setText(R.id.tv_custom_pay_title, data.hospital.name);
            showView(R.id.tv_custom_pay_title);
        } else {
            hideView(R.id.tv_custom_pay_title);
        }

        //时间
        Date date = null;
        // The charge time wins over the creation time; if both are null the time view is hidden.
        if (data.chargedAt != null) {
            date = data.chargedAt;
        } else if (data.createdAt != null) {
            date = data.createdAt;
        }
        if (date != null) {
            String time = DateUtils.formatDateWithPattern(date, context.getResources().getString(R.string.a_chp_pay_list_time_format));
            setText(R.id.tv_custom_pay_time, time);
            showView(R.id.tv_custom_pay_time);
        } else {
            hideView(R.id.tv_custom_pay_time);
        }

        //费用
        String feeText;
        // The amount is divided by 100 before display. Below 134217728 (2^27) the division uses
        // double, so 12345 gives "123.45" and 1000 gives "10.0".
        if (data.amount < 134217728) {
            double fee = data.amount / 100d;
            feeText = String.valueOf(fee);
        } else {
            // Larger amounts get the decimal point inserted into the digit string instead, so
            // 134217728 becomes "1342177" + "." + "28", which avoids floating-point division.
            String a = String.valueOf(BigInteger.valueOf(data.amount));
            feeText = a.substring(0, a.length() - 2) + "."
                    + a.substring(a.length() - 2);
        }
        // The numeric text goes through NumberFormatUtils and is then placed into the localized
        // fee pattern.
        feeText = context.getResources().getString(R.string.a_chp_pay_list_fee_format, NumberFormatUtils.formatNumber(feeText, ""));
        setText(R.id.tv_custom_pay_fee, feeText);

        // These lookups must run before updateState, because applyState binds newly created states
        // to these two views. States already cached keep the views they were bound to when they
        // were created.
        stateView = (TextView) findView(R.id.tv_custom_state);
        statePayView = (TextView) findView(R.id.tv_custom_pay_state);

        //状态更新
        updateState();
    }

    @Override
    public void hideView(int viewId) {
        super.hideView(viewId);
    }

    @Override
    public void showView(int viewId) {
        super.showView(viewId);
    }

    /**
     * Each state object is created once per order shown in the cell and bound to the views only at
     * creation. Later refreshes of the same order reuse it.
     */
    private void ensureWaitState() {
        if (null == waitState) {
            waitState = new PayWaitingState(context, data, "custom_pay_cell");
            applyState(waitState);
        }
    }

    private void ensureExpiredState() {
        if (null == expiredState) {
            expiredState = new PayCanceledState(context, data, "custom_pay_cell");
            applyState(expiredState);
        }
    }

    private void ensureCanceledState() {
        if (null == canceledState) {
            canceledState = new CancelledPayState(context, data, "custom_pay_cell");
            applyState(canceledState);
        }
    }

    private void ensurePaidState() {
        if (null == paidState) {
            paidState = new PaidPayState(context, data, "custom_pay_cell");
            applyState(paidState);
        }
    }

    private void ensureRefundingState() {
        if (null == refundingState) {
            refundingState = new RefundingState(context, data, "custom_pay_cell");
            applyState(refundingState);
        }
    }

    private void ensureRefundState() {
        if (null == refundState) {
            refundState = new RefundedState(context, data, "custom_pay_cell");
            applyState(refundState);
        }
    }

    /**
     * Every state is bound to this cell, the title view and the status view before it is first
     * rendered.
     */
    private void applyState(PayStateBase payStateBase) {
        payStateBase.setPayCell(this);
        payStateBase.setTitleText(stateView);
        payStateBase.setStatusText(statePayView);
    }

    private void updateState() {
        // Clears every cached state when the data object changes, so the ensure methods below
        // build fresh states bound to the new order.
        if (stateData != data) {
            waitState = null;
            expiredState = null;
            canceledState = null;
            paidState = null;
            refundingState = null;
            refundState = null;
            stateData = data;
        }
        switch (data.orderStatus) {

            case "WAIT":
            { // 待支付
                // An unpaid order whose expired() check is true shows the PayCanceledState held in
                // expiredState instead of the waiting state.
                if (!data.expired()) {
                    ensureWaitState();
                    currentState = waitState;
                    currentState.setCountdownHelper(helper);
                  } else {
                    ensureExpiredState();
                    currentState = expiredState;
                      currentState.setCountdownHelper(helper);
                  }
            }
            break;

            case "PAID":
                { // 已支付
                  ensurePaidState();
                  currentState = paidState;
                    currentState.setCountdownHelper(helper);
                }
                break;

            case "CANCELED":
                { // 已取消
                  ensureCanceledState();
                  currentState = canceledState;
                    currentState.setCountdownHelper(helper);
                }
                break;

            case "REFUNDING": { // 待退款
                  ensureRefundingState();
                  currentState = refundingState;
            }
                break;

            case "REFUND":
                { // 已退款
                  ensureRefundState();
                  currentState = refundState;
                }
                break;

            // Any other status assigns nothing, so whatever currentState already holds is what
            // gets rendered below.
            default:
                break;
        }

        if (null != currentState) {
            currentState.renderState();
        }
    }

    /**
     * Switches the cell to the given state and renders it at once; null is ignored and leaves the
     * current state in place.
     */
    public void setState(PayStateBase state) {
        if (null == state) {
            return;
        }
        currentState = state;
        currentState.renderState();
    }

    /**
     * Creates the expired state if it does not exist yet, then rebinds it on every call before
     * returning it.
     */
    public PayStateBase getExpiredState() {
        ensureExpiredState();

        if (null != expiredState) {
            expiredState.setPayCell(this);
            expiredState.setTitleText(stateView);
            // The status text here is the tv_appointment_record_pay_info view, which replaces the
            // tv_custom_pay_state binding set by applyState.
            TextView statusText = (TextView) findView(R.id.tv_appointment_record_pay_info);
            expiredState.setStatusText(statusText);
        }

        return expiredState;
    }
}
