/*
 * Renders an order that has been refunded, after the same readiness check as the canceled state.
 * The title and status both get the refunded string, the title color is set, the status view is
 * forced visible and any countdown is stopped. A detail-activity host also hides its action
 * buttons, tip, reset and submit buttons and edit fields, while showing the detail label and price
 * hint.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGScanOrder;

public class RefundedState extends PayStateBase {


    public RefundedState(Context context, YGScanOrder payDuty, String recipeId) {
        super(context, payDuty, recipeId);
    }

    @Override
    public void renderState() {
        if (this.context != null && this.order != null
                && this.order.createdAt != null && this.titleText != null
                && this.statusText != null
                && (this.payCell != null || this.detailActivity != null)) {
            setTitle(R.string.a_chp_pay_state_refunded);
            setTitleColor(R.color.appointment_normal);
            // The status view is made visible explicitly before setStatus, unlike
            // PayCanceledState, which leaves that view's visibility unchanged.
            this.statusText.setVisibility(View.VISIBLE);
            setStatus(R.string.a_chp_pay_state_refunded);
            // Stops any countdown still running on the helper, for example one a waiting state
            // started on the same title view.
            if (this.countdownHelper != null) {
                this.countdownHelper.stop();
            }

            // A cell host gets only the title, status and countdown changes. The form controls
            // below are touched only when a detail activity is set.
            if (this.detailActivity != null) {
                hideActionButtons();

                if (this.tipLabel!=null){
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
