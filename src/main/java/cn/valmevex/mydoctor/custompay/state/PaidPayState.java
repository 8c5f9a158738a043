/*
 * Renders an order that has been paid, with the paid title and status and the countdown stopped.
 * On the detail page it shows a read-only view: the amount label and price hint are visible, the
 * inputs are hidden, and only the customer-service button remains.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGScanOrder;

/**
 * 已交款状态
 */
public class PaidPayState extends PayStateBase {

    public PaidPayState(Context context, YGScanOrder order, String type) {
        super(context, order, type);
    }

    /**
     * The last guard term fails only when both the list cell and the detail activity are missing,
     * so either host is enough.
     */
    @Override
    public void renderState() {
        // 参数判空
        if (context == null || order == null || order.createdAt == null
                || titleText == null || statusText == null
                || payCell == null && detailActivity == null) {
            return;
        }

        setTitle(R.string.a_chp_pay_state_paid);
        setTitleColor(R.color.appointment_normal);
        statusText.setVisibility(View.VISIBLE);
        setStatus(R.string.a_chp_pay_state_paid);

        // 停止计时器
        if (countdownHelper != null) {
            // Stopping the shared countdown keeps an earlier expiry listener from swapping this
            // state out.
            countdownHelper.stop();
        }

        // An empty first type hides the first button and leaves it with no action; the second
        // becomes the customer-service button, which dispatches to the activity's
        // callCustomerService when clicked.
        if (detailActivity != null) {

            // 设置底部按钮
            setActionButtons("", "btn_type_custom_service");

            // 绑定按钮事件
            if (firstActionButton != null) {
                firstActionButton.setOnClickListener(this);
            }
            if (secondActionButton != null) {
                secondActionButton.setOnClickListener(this);
            }

            if (tipLabel != null) {
                tipLabel.setVisibility(View.GONE);
            }

            if (resetButton != null) {
                resetButton.setVisibility(View.GONE);
            }

            if (submitButton != null) {
                submitButton.setVisibility(View.GONE);
            }

            if (detailLabel != null) {
                detailLabel.setVisibility(View.VISIBLE);
            }

            if (amountInput != null) {
                amountInput.setVisibility(View.GONE);

            }
            if (priceHint != null) {
                priceHint.setVisibility(View.VISIBLE);
            }
            if (remarkInput != null) {
                remarkInput.setVisibility(View.GONE);
            }
        }
    }
}
