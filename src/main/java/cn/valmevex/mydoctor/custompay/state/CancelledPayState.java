/*
 * Renders an order whose payment window ran out. It sets the cancelled title and unpaid status and
 * stops the countdown. On the detail page it hides every input and button, leaving only the amount
 * label and price hint visible.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGScanOrder;

/**
 * 超时取消状态
 */
public class CancelledPayState extends PayStateBase {

    public CancelledPayState(Context context, YGScanOrder order, String type) {
        super(context, order, type);
    }

    /**
     * Because && binds tighter than ||, the last guard term fails only when neither a cell nor the
     * detail activity is set, so this state draws on list cells and on the detail page.
     */
    @Override
    public void renderState() {
        // 参数判空
        if (context == null || order == null || order.createdAt == null
                || titleText == null || statusText == null
                || payCell == null && detailActivity == null) {
            return;
        }

        setTitle(R.string.a_chp_pay_state_canceled);
        setTitleColor(R.color.appointment_normal);
        statusText.setVisibility(View.VISIBLE);
        setStatus(R.string.a_chp_pay_state_un_pay);

        // 停止计时器
        if (countdownHelper != null) {
            // Stops a countdown the amount-entry state may have started, so its expiry listener
            // cannot replace this state later.
            countdownHelper.stop();
        }
        // hideActionButtons requires the detail page type, which setDetailActivity enforces before
        // it stores the activity.
        if (detailActivity != null) {
            // 隐藏按钮
            hideActionButtons();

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
