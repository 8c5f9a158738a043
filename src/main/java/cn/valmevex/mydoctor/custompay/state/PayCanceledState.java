/*
 * Renders an order in its canceled form once the context, an order with a creation time, the title
 * and status views, and a cell or detail-activity host are all present. It sets the canceled title
 * and its color, marks the status as unpaid and stops any running countdown. Only a
 * detail-activity host then has its form reset: the action buttons, tip, reset and submit buttons
 * and the edit fields are hidden, and the detail label and price hint are shown.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGScanOrder;

public class PayCanceledState extends PayStateBase {

    public PayCanceledState(Context context, YGScanOrder payDuty, String recipeId) {
        super(context, payDuty, recipeId);
    }

    @Override
    public void renderState() {
        // If any required piece is missing the call does nothing at all, including leaving any
        // countdown running, so it has an effect only after the views and a host are bound.
        if (this.context != null && this.order != null
                && this.order.createdAt != null && this.titleText != null
                && this.statusText != null
                && (this.payCell != null || this.detailActivity != null)) {
            setTitleColor(R.color.appointment_normal);
            setTitle(R.string.a_chp_pay_state_canceled);
            setStatus(R.string.a_chp_pay_state_un_pay);
            // Stops any countdown left running on this helper, such as the one PayWaitingState
            // starts on the title view.
            if (this.countdownHelper != null) {
                this.countdownHelper.stop();
            }

            // A cell host gets only the title, status and countdown changes. The form controls
            // below are touched only when a detail activity is set.
            if (this.detailActivity != null) {
                hideActionButtons();
                if (this.tipLabel != null) {
                    this.tipLabel.setVisibility(View.GONE);
                }

                if (this.resetButton != null) {
                    this.resetButton.setVisibility(View.GONE);
                }

                if (this.submitButton != null) {
                    this.submitButton.setVisibility(View.GONE);
                }

                if (this.detailLabel != null) {
                    this.detailLabel.setVisibility(View.VISIBLE);
                }

                if (this.amountInput != null) {
                    this.amountInput.setVisibility(View.GONE);
                }

                if (this.priceHint != null) {
                    this.priceHint.setVisibility(View.VISIBLE);
                }

                if (this.remarkInput != null) {
                    this.remarkInput.setVisibility(View.GONE);
                }
            }
        }

    }
}
