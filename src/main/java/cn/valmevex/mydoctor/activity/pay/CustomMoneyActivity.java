/*
 * Lets the user type a custom payment amount for the PayEntity passed in the intent, then forwards
 * that entity with the amount in cents to SelectPaymentMethodActivity. initListeners validates the
 * entity and registers the text watcher, click handler and pay-success receiver. The watcher
 * reformats each edit with a ￥ prefix and enables the confirm button only for a non-zero value. On
 * confirm, the amount is range-checked, then parsed to cents and stored in the entity. Any
 * broadcast on "pay_success_action" closes the screen, and onDestroy unregisters the receiver
 * once.
 */
package cn.valmevex.mydoctor.activity.pay;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.receiver.PayReceiver;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 自定义金额Activity
 */
public class CustomMoneyActivity extends BaseActivity implements View.OnClickListener {
    EditText amountEditText;
    TextView discountInfoText;
    Button confirmButton;

    /**
     * Read from the "pay_entity_key" extra; its amount is overwritten in goToSelectPayment before
     * being forwarded under the same key.
     */
    PayEntity payEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.a_custom_money;

    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        amountEditText = (EditText) findViewById(R.id.et_money);
        discountInfoText = (TextView) findViewById(R.id.tv_discount_information);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Formatting with an empty string shows the button label with no amount until the user
        // types.
        String confirmText = String.format(getString(R.string.a_custom_money_btn_confirm), "");
        confirmButton.setText(confirmText);
        updateConfirmButton(false);
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            payEntity = intent.getParcelableExtra("pay_entity_key");
            // A missing entity, commodityId or commodityType each log an error and close the
            // screen, since payment cannot proceed without them.
            if (payEntity == null) {
                LogUtils.error("CustomMoneyActivity", "Please set PayEntity");
                finish();
                return;
            }
            if (StringUtils2.isNullOrEmpty(payEntity.commodityId)) {
                LogUtils.error("CustomMoneyActivity", "Please set PayEntity CommodityId");
                finish();
                return;
            }
            if (StringUtils2.isNullOrEmpty(payEntity.commodityType)) {
                LogUtils.error("CustomMoneyActivity", "Please set PayEntity CommodityType");
                finish();
                return;
            }
            bindPayEntity();
        } else {
            finish();
        }
        // Also reached when the intent is null, after finish() has been called.
        registerListeners();
    }

    private void registerListeners() {
        amountEditText.addTextChangedListener(moneyWatcher);
        confirmButton.setOnClickListener(this);
        // registerReceiver
        if (payReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("pay_success_action");
            // Maximum priority means this receiver is offered the broadcast before lower-priority
            // receivers of the same action.
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(payReceiver, filter);
            // Recorded so onDestroy unregisters only a receiver that was actually registered.
            isReceiverRegistered = true;
        }
    }

    /**
     * Whether payReceiver has been registered.
     */
    boolean isReceiverRegistered;

    /**
     * PayReceiver.
     */
    PayReceiver payReceiver = new PayReceiver() {
        @Override
        public void onPayResult(String result) {
            // Closes on any pay result, whatever the result string holds.
            finish();
        }
    };

    private void bindPayEntity() {
        if (!StringUtils2.isNullOrEmpty(payEntity.discountInfo)) {
            discountInfoText.setText(payEntity.discountInfo);
        } else {
            // Hides the discount line completely rather than leaving an empty gap.
            discountInfoText.setVisibility(View.GONE);
        }
        navigationBar.setTitle(payEntity.title);
    }

    /**
     * Set while the watcher rewrites the field, because setText inside afterTextChanged fires the
     * watcher again; that nested call just clears the flag and returns.
     */
    boolean isFormatting;

    TextWatcher moneyWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // With String.matches the whole text must match: a lone "." or a zero such as "0", "0.0"
        // or "0.00" counts as zero, while "0.01" does not.
        String zeroPattern = "^\\.|((0)(\\.0{0,2})*)$";

        @Override
        public void afterTextChanged(Editable editable) {
            if (isFormatting) {
                isFormatting = false;
                return;
            }
            isFormatting = true;

            String formatValue = NumberFormatUtils.formatNumber(editable.toString(), "");
            String adjustedValue = "";
            if (!StringUtils2.isNullOrEmpty(formatValue)) {
                // Adds the fullwidth ￥ sign before non-empty values; an empty result leaves the
                // field empty.
                adjustedValue = "\uffe5" + formatValue;
            }

            amountEditText.setText(adjustedValue);
            // Moves the cursor to the end, since setText would otherwise put it at the start.
            amountEditText.setSelection(adjustedValue.length());

            if (StringUtils2.isNullOrEmpty(editable)) {
                formatValue = "";
                updateConfirmButton(false);
            } else {
                // The button is enabled only for a non-empty, non-zero value, so "￥0.00" keeps it
                // disabled.
                if (StringUtils2.isNullOrEmpty(formatValue) || formatValue.matches(zeroPattern)) {
                    updateConfirmButton(false);
                } else {
                    updateConfirmButton(true);
                }
                formatValue = NumberFormatUtils.formatNumber(editable.toString(),
                        getString(R.string.common_money_format_yuan));
            }
            String confirmText = String.format(getString(R.string.a_custom_money_btn_confirm), formatValue);
            confirmButton.setText(confirmText);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // Ignores a second tap that arrives too soon after the first, so the payment screen is
            // not opened twice.
            if (DoubleClickChecker.isRapidClick(confirmButton)) {
                return;
            }
            if (checkAmountValid()) {
                goToSelectPayment();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 检查输入金额是否有效.
     * 
     * @return 是否有效
     */
    private boolean checkAmountValid() {
        boolean isValid = false;
        String amountWithoutYuan = NumberFormatUtils.formatNumber(amountEditText.getText().toString(), "");
        int ingeterDigitCount = NumberFormatUtils.getIntegerDigitCount(amountWithoutYuan);
        // The limit 10000000 is in cents, so the message shows the yuan maximum.
        String maxAmountMessage = NumberFormatUtils.formatCentsAsYuan(10000000,
                getString(R.string.a_custom_money_max));
        // More than six integer digits can only exceed the limit, so it is rejected without
        // parsing.
        if (ingeterDigitCount > 6) {
            // 最大为6位
            ToastUtils.showText(context, maxAmountMessage);
        } else if (ingeterDigitCount == 6) {
            // 6位时判断是否超过最大金额
            int amount = NumberFormatUtils.parseToCents(amountWithoutYuan);
            // Six digits can still go over: "100000.00" gives 10000000 and passes, while
            // "100000.01" gives 10000001 and "999999" gives 99999900, and both are rejected.
            // Amounts with fewer digits always pass here; zero is caught in goToSelectPayment.
            if (amount > 10000000) {
                ToastUtils.showText(context, maxAmountMessage);
            } else {
                isValid = true;
            }
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * 到支付方式选择.
     */
    private void goToSelectPayment() {
        // Parses the displayed text, including the ￥ prefix, into cents; zero or a negative result
        // shows an error and stops.
        int amount = NumberFormatUtils.parseToCents(amountEditText.getText().toString());
        if (amount <= 0) {
            ToastUtils.showTextResource(context, R.string.a_spm_error_money);
            return;
        }
        Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
        payEntity.amount = amount;
        intent.putExtra("pay_entity_key", payEntity);
        startActivity(intent);
    }

    /**
     * Update confirm button state.
     * 
     * @param enable true or false
     */
    private void updateConfirmButton(boolean enable) {
        // Keeps the enabled state, background and text colour in step, so a disabled button also
        // looks disabled.
        confirmButton.setEnabled(enable);
        if (enable) {
            confirmButton.setBackgroundResource(R.drawable.a_custom_money_confirm_enable_bg);
            confirmButton.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            confirmButton.setBackgroundResource(R.drawable.a_custom_money_confirm_disable_bg);
            confirmButton.setTextColor(context.getResources().getColor(R.color.color_normal_9));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters at most once and drops the receiver, so a second onDestroy does nothing.
        if (payReceiver != null && isReceiverRegistered) {
            unregisterReceiver(payReceiver);
            isReceiverRegistered = false;
            payReceiver = null;
        }
        super.onDestroy();
    }
}
