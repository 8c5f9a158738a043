/*
 * Renders an order that still awaits payment and moves it on when time runs out. renderState
 * starts a countdown on the title view, measured from the order's creation time against
 * CacheConfig.cacheTimeoutMillis. On expiry it asks the cell or detail-activity host for the next
 * state to switch to. With a detail-activity host it also routes both action buttons and the tip
 * label to this object's onClick, and clears, disables and hides the form inputs. Taps on the tip
 * label open the host's payment screen, and every other tap is handled by PayStateBase.onClick.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.constants.CacheConfig;
import cn.valmevex.mydoctor.model.YGScanOrder;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;

public class PayWaitingState extends PayStateBase {

    public PayWaitingState(Context context, YGScanOrder payDuty, String recipeId) {
        super(context, payDuty, recipeId);
    }

    @Override
    public void renderState() {
        // Unlike the canceled and refunded states, this check also requires countdownHelper,
        // because setTitle is never called here and the title view is handed to the countdown
        // instead. Without the helper nothing is drawn.
        if (this.context != null && this.order != null
                && this.order.createdAt != null && this.titleText != null
                && this.statusText != null && this.countdownHelper != null
                && (this.payCell != null || this.detailActivity != null)) {
            // The helper receives the wait-pay string, titleText, the order's createdAt and the
            // timeout, together with a listener that runs once the time is up.
            this.countdownHelper.start(
                    this.context.getResources().getString(R.string.a_chp_pay_state_wait_pay), this.titleText,
                    this.order.createdAt,
                    CacheConfig.cacheTimeoutMillis,
                    new CountdownTextTimer.TimerExpiredListener() {
                        @Override
                        public void onExpired() {
                            // On expiry the host supplies the next state from payCell.getExpiredState()
                            // or detailActivity.getExpiredPage(). The cell wins when both are set,
                            // and a null result keeps this state.
                            if (PayWaitingState.this.payCell != null
                                    || PayWaitingState.this.detailActivity != null) {
                                PayStateBase nextState = PayWaitingState.this.payCell != null ? PayWaitingState.this.payCell.getExpiredState()
                                        : PayWaitingState.this.detailActivity.getExpiredPage();
                                if (nextState != null) {
                                    if (PayWaitingState.this.payCell != null)
                                        PayWaitingState.this.payCell.setState(nextState);
                                    else
                                        PayWaitingState.this.detailActivity.setCurrentPage(nextState);
                                }
                            }

                        }
                    });

            // These calls run right after the countdown starts, so the title color and unpaid
            // status apply even while the countdown text is updating.
            setTitleColor(R.color.appointment_in_confirmation);
            setStatus(R.string.a_chp_pay_state_un_pay);
            if (this.detailActivity != null) {
                // Two button types are passed as string keys. Both buttons are then pointed at
                // this.onClick, which hands them to the base class because only the tip label is
                // intercepted.
                setActionButtons("btn_type_cancel_custom_pay", "btn_type_cancel_pay");
                if (this.firstActionButton != null)
                    this.firstActionButton.setOnClickListener(this);
                if (this.secondActionButton != null)
                    this.secondActionButton.setOnClickListener(this);

                if (this.tipLabel != null) {
                    this.tipLabel.setVisibility(View.VISIBLE);
                    // The tip label is both shown and made clickable here. It is the only view
                    // whose taps this class handles itself.
                    this.tipLabel.setOnClickListener(this);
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
                    // Text is cleared and the field disabled as well as hidden, so no leftover
                    // amount or remark stays in the inputs while the order waits. The other states
                    // only hide these fields.
                    this.amountInput.setText("");
                    this.amountInput.setEnabled(false);
                    this.amountInput.setVisibility(View.GONE);
                }

                if (this.priceHint != null) {
                    this.priceHint.setVisibility(View.VISIBLE);
                }

                if (this.remarkInput != null) {
                    this.remarkInput.setText("");
                    this.remarkInput.setEnabled(false);
                    this.remarkInput.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tip label is matched by view id. A tap from any other view, including both action
        // buttons, falls through to PayStateBase.onClick.
        if (this.tipLabel != null && v.getId() == this.tipLabel.getId()) {
            confirmCustomPay();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Hands over to the detail activity, which opens the payment screen. In a cell host this does
     * nothing.
     */
    private void confirmCustomPay() {
        // Requires tipLabel as well as the detail activity, so goToPay runs only in a detail host
        // that bound the tip label, and never for a cell host.
        if (this.detailActivity != null && this.tipLabel != null) {
            this.detailActivity.goToPay();
        }
    }

}
