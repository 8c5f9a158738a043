/*
 * Renders an order whose refund is in progress. After the same readiness check as the other
 * states, it writes the refunding string to both the title and the status, forces the status view
 * visible and stops any countdown. Unlike the refunded and canceled states, a detail-activity host
 * keeps action buttons: setActionButtons gets the custom-service type for the second slot. Both
 * buttons route their taps to the onClick inherited from PayStateBase, since this class has no
 * override. The tip, reset and submit buttons and the inputs are hidden, and the detail label and
 * price hint are shown.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGScanOrder;

public class RefundingState extends PayStateBase {

    public RefundingState(Context context, YGScanOrder payDuty, String recipeId){
            super(context,payDuty,recipeId);
        }

    @Override
        public void renderState(){
            // If any of these is missing, rendering is skipped entirely, including stopping the
            // countdown. Only countdownHelper is optional.
            if (this.context!=null&&this.order!=null
                    &&this.order.createdAt!=null&&this.titleText!=null
                    &&this.statusText!=null&&(this.payCell!=null||this.detailActivity!=null)){
                setTitle(R.string.a_chp_pay_state_refunding);
                setTitleColor(R.color.appointment_normal);
                this.statusText.setVisibility(View.VISIBLE);
                setStatus(R.string.a_chp_pay_state_refunding);
                if (this.countdownHelper!=null){
                    this.countdownHelper.stop();
                }

                if (this.detailActivity!=null){
                    setActionButtons("","btn_type_custom_service");
                    // Each button is wired only if it is bound. Taps reach the inherited onClick
                    // with no branch specific to this state.
                    if (this.firstActionButton!=null){
                        this.firstActionButton.setOnClickListener(this);
                    }
                    if (this.secondActionButton!=null){
                        this.secondActionButton.setOnClickListener(this);
                    }

                    // Because onClick is not overridden, the tip label is hidden rather than made
                    // clickable as in PayWaitingState.
                    if (this.tipLabel!=null){
                        this.tipLabel.setVisibility(View.GONE);
                    }
                    if (this.resetButton!=null){
                        this.resetButton.setVisibility(View.GONE);
                    }
                    if (this.submitButton!=null){
                        this.submitButton.setVisibility(View.GONE);
                    }
                    if (this.detailLabel!=null){
                        this.detailLabel.setVisibility(View.VISIBLE);
                    }
                    if (this.amountInput!=null){
                        this.amountInput.setVisibility(View.GONE);
                    }
                    if (this.priceHint!=null){
                        this.priceHint.setVisibility(View.VISIBLE);
                    }
                    if (this.remarkInput!=null){
                        this.remarkInput.setVisibility(View.GONE);
                    }
                }
            }
        }
}
