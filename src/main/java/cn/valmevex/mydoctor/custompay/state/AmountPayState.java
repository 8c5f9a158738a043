/*
 * Drives the order screen while the customer's amount is still being entered. renderState starts a
 * countdown on the title, wires the reset and save buttons, and shows the amount and remark
 * inputs. It also attaches a TextWatcher that reformats the amount and enables saving only for a
 * nonzero value. The watcher sits on an EditText shared with the other states, so timer expiry on
 * the detail page, reset and save each remove it first, and a failed save adds it back. Save
 * converts the text to cents and sends it with the remark through ScanOrderApi, and the result
 * goes to the detail activity.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.constants.CacheConfig;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGScanOrder;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.utils.scanorder.ScanOrderApi;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 输入交款状态
 */
public class AmountPayState extends PayStateBase {

    public AmountPayState(Context context, YGScanOrder order, String type) {
        super(context, order, type);
    }

    /**
     * Every reference in the guard, order.createdAt included, must be non-null or nothing is
     * drawn; because detailActivity is among them, this state renders only on the detail page.
     */
    @Override
    public void renderState() {
        // 参数判空
        if (this.context == null || order == null || order.createdAt == null
                || titleText == null || statusText == null
                || countdownHelper == null || detailActivity == null) {
            return;
        }

        // 使用倒计时显示剩余时间
        countdownHelper.start(context.getResources().getString(R.string.a_chp_pay_state_wait_pay),
                titleText, order.createdAt, CacheConfig.cacheTimeoutMillis,
                new CountdownTextTimer.TimerExpiredListener() {
                    // Fires when the countdown, measured from order.createdAt over
                    // CacheConfig.cacheTimeoutMillis, runs out; the host picks the next state, and
                    // a null result leaves this state in place.
                    @Override
                    public void onExpired() {
                        // Returns only when neither host is set; when both are set the cell is
                        // preferred.
                        if (payCell == null && detailActivity == null) {
                            return;
                        }
                        // 超时后的新状态
                        PayStateBase stateBase = payCell != null ? payCell.getExpiredState() : detailActivity.getExpiredPage();

                        // 如果返回新状态则进行设置
                        if (stateBase != null) {
                            if (payCell != null) {
                                payCell.setState(stateBase);
                            } else {
                                // The watcher must come off before the page switches, or it would
                                // keep reformatting the shared input under the next state.
                                amountInput.removeTextChangedListener(amountWatcher);
                                detailActivity.setCurrentPage(stateBase);
                            }
                        }
                    }
                });

        // Cleared before the text is set below so the first watcher pass formats the value instead
        // of being taken for the echo of an earlier setText.
        amountInvalid = false;
        setTitleColor(R.color.appointment_in_confirmation);
        setStatus(R.string.a_chp_pay_state_un_pay);
        if (detailActivity != null) {
            // 设置底部按钮
            setActionButtons("btn_type_cancel_custom_pay", "btn_type_cancel_pay");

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
                resetButton.setVisibility(View.VISIBLE);
                resetButton.setOnClickListener(this);
            }

            if (submitButton != null) {
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setOnClickListener(this);
            }

            if (detailLabel != null) {
                detailLabel.setVisibility(View.GONE);
            }

            if (amountInput != null) {
                amountInput.setVisibility(View.VISIBLE);
                amountInput.setEnabled(true);
                // Attached before setText so the stored amountValue goes through the same
                // formatting as typed input, which also sets the save button's starting enabled
                // state.
                amountInput.addTextChangedListener(amountWatcher);
                amountInput.setText(order.amountValue);
            }
            if (priceHint != null) {
                priceHint.setVisibility(View.GONE);
            }
            if (remarkInput != null) {
                remarkInput.setEnabled(true);
                remarkInput.setText(order.remark);
                remarkInput.setVisibility(View.VISIBLE);
            }
        }
    }

    // 防止格式化时setText再次触发监听
    private boolean amountInvalid;
    /**
     * afterTextChanged runs twice per edit. The user's change (flag false) sets the flag, formats
     * and calls setText, which re-enters the watcher at once; that inner call (flag true) only
     * clears the flag, so the formatted text is not formatted again.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        // Used with String.matches, so the whole string must fit: a lone "." or "0" followed by
        // any number of dot-plus-up-to-two-zeros groups, so "0", "0." and "0.00" match while "0.5"
        // and "10" do not.
        String zeroPattern = "^\\.|((0)(\\.0{0,2})*)$";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!amountInvalid) {
                amountInvalid = true;
                // temp is the formatted number without a prefix; an empty result clears the field.
                String temp = NumberFormatUtils.formatNumber(editable.toString(), "");
                String price;
                if (!StringUtils2.isNullOrEmpty(temp)) {
                    // Prefixes the fullwidth currency sign U+FFE5 for display only.
                    price = "\uFFE5" + temp;
                } else {
                    price = "";
                }

                amountInput.setText(price);
                // setText resets the cursor, so it is moved back to the end of the new text.
                amountInput.setSelection(price.length());
                if (!StringUtils2.isNullOrEmpty(editable)) {
                    // Save is enabled only for a non-empty, nonzero amount: a temp of "0.00"
                    // disables it, "12.5" enables it.
                    if (StringUtils2.isNullOrEmpty(temp) || temp.matches(zeroPattern)) {
                        setSubmitEnabled(false);
                    } else {
                        setSubmitEnabled(true);
                    }
                } else {
                    setSubmitEnabled(false);
                }
            } else {
                amountInvalid = false;
            }
        }
    };

    /**
     * Assumes submitButton and detailActivity are set; pairs the enabled flag with a matching text
     * color.
     */
    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        submitButton.setTextColor(detailActivity.getResources().getColor(
                enabled ? R.color.other_tint_color : R.color.color_normal_9));
    }

    /**
     * Reset and save are checked before delegating, since the base onClick handles only the two
     * bottom action buttons.
     */
    @Override
    public void onClick(View view) {
        if (resetButton != null && view.getId() == resetButton.getId()) {// 重置按钮
            this.onResetClick();
        } else if (submitButton != null && view.getId() == submitButton.getId()) {// 保存按钮
            this.onSubmitClick();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Needs detailActivity and tipLabel; drops the watcher, then returns the page to the
     * activity's waiting state.
     */
    private void onResetClick() {
        if (detailActivity == null || tipLabel == null) {
            return;
        }

        PayStateBase newState;
        amountInput.removeTextChangedListener(amountWatcher);
        newState = detailActivity.getWaitPage();
        detailActivity.setCurrentPage(newState);
    }

    /**
     * Does nothing for an empty amount. The watcher comes off before the request and only the
     * failure callbacks put it back, so a later renderState attaches it once rather than twice.
     */
    private void onSubmitClick() {
        if (detailActivity == null
                || StringUtils2.isNullOrEmpty(amountInput.getText().toString())) {
            return;
        }

        amountInput.removeTextChangedListener(amountWatcher);

        // Passes the displayed text, currency sign included, to be parsed into an integer amount
        // in cents.
        int cent = NumberFormatUtils.parseToCents(amountInput.getText().toString());
        String remark = remarkInput.getText().toString();

        detailActivity.showLoading();
        // Captured for the callbacks, which run after this method has returned.
        final AmountPayState state = this;
        ScanOrderApi.updateScanOrder(order.id,
                cent, remark, new HttpResponseHandler<YGScanOrder>() {

                    @Override
                    public void handleData(YGScanOrder response) {
                        // On success the activity receives the updated order and the watcher stays
                        // detached.
                        state.detailActivity.updateOrder(response);
                        state.detailActivity.dismissLoading();
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        // On failure the watcher is reattached so the input keeps formatting and
                        // the user can retry.
                        state.amountInput.addTextChangedListener(state.amountWatcher);
                        state.detailActivity.dismissLoading();
                    }

                    @Override
                    public void showNoDataToast() {
                        // An empty response is handled the same way as an error.
                        state.amountInput.addTextChangedListener(state.amountWatcher);
                        state.detailActivity.dismissLoading();
                    }
                });
    }

}
