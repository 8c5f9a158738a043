/*
 * Shows the payment screen for a PayEntity passed in the intent, displaying its commodity id,
 * amount and a countdown, and letting the user pick WeChat (1) or Alipay (2) before
 * PaymentUtil.requestPayment is called with the matching channel. The payment outcome comes back
 * through onActivityResult and is handled by postPayResult, which shows a toast and sets
 * payEntity.available. On success it sends a broadcast and calls finishWithResult. The countdown
 * expiry, the success path and the back button all share the countDown timer. Both finishing paths
 * hand payEntity to its behavior.
 */
package cn.valmevex.mydoctor.activity.pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.constants.CacheConfig;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.utils.PaymentUtil;

import com.pingplusplus.android.Pingpp;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 选择支付方式
 */
public class SelectPaymentMethodActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Label that CountdownTextTimer fills with the remaining pay time; hidden when payEntity has
     * no positive createTime.
     */
    TextView payTimeCountDown;  // 支付倒计时

    TextView commodityNum;// 商品编号

    TextView commodityPayMoney;// 支付金额

    LinearLayout weChatLayout;// 微信支付

    ImageView weChatIcon;

    LinearLayout aliLayout;// 支付宝支付

    ImageView aliIcon;

    Button confirmButton;// 确定支付



    // ========================= 数据 ============================
    private PayEntity payEntity;

    /**
     * 支持两种方式支付 1 为微信 , 2 为支付宝
     */
    int selectedMethod;

    /**
     * 标记支付状态的变量
     */
    boolean isPaying;

    /**
     * 支付有效期计时器
     */
    private CountdownTextTimer countDown;

    @Override
    protected int getLayoutId() {
        return R.layout.a_select_payment_method;
    }

    @Override
    protected void initViews() {
        navigationBar.applyDefaultStyle();
        navigationBar.setTitle(getString(R.string.nav_title_select_payment_method));
    }

    /**
     * Looks up every view and binds the click listeners; initListeners writes into these views
     * through fillPaymentInfo, so this must run first.
     */
    @Override
    protected void initData() {
        payTimeCountDown = (TextView) findViewById(R.id.tv_pay_time_count_down);
        commodityNum = (TextView) findViewById(R.id.tv_commodity_num);
        commodityPayMoney = (TextView) findViewById(R.id.tv_commodity_pay_money);
        weChatLayout = (LinearLayout) findViewById(R.id.ll_payment_method_we_chat);
        weChatIcon = (ImageView) findViewById(R.id.iv_we_chat_select);
        aliLayout = (LinearLayout) findViewById(R.id.ll_payment_method_ali);
        aliIcon = (ImageView) findViewById(R.id.iv_ali_select);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        bindClickListeners();
    }

    private void bindClickListeners() {
        weChatLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Reads the PayEntity from the "pay_entity_key" extra; a missing intent or entity, an
        // empty commodity id or an empty commodity type closes the screen.
        Intent intent = getIntent();
        if (intent != null) {
            payEntity = intent.getParcelableExtra("pay_entity_key");
            if (payEntity == null) {
                LogUtils.error("SelectPaymentMethod","Please set PayEntity");
                finish();
            } else {
                // A zero or negative amount is clamped to 0 and reported with a toast before
                // finish() is called.
                if (payEntity.amount <= 0) {

                    payEntity.amount = 0;
                    ToastUtils.showTextResource(context, R.string.a_spm_error_money);
                    finish();
                }
                // The id is checked before the type, so an entity missing both only logs the id
                // message.
                if (StringUtils2.isNullOrEmpty(payEntity.commodityId)) {
                    LogUtils.error("SelectPaymentMethod","Please set Commodity ID ! ");
                    finish();
                } else if (StringUtils2.isNullOrEmpty(payEntity.commodityType)) {
                    LogUtils.error("SelectPaymentMethod","Please set Commodity Type ! ");
                    finish();
                } else {
                    initPaymentView();
                }
            }
        } else {
            finish();
        }
    }

    private void initPaymentView() {
        fillPaymentInfo();
    }

    private void fillPaymentInfo() {
        // fill data
        if (!StringUtils2.isNullOrEmpty(payEntity.commodityId)) {
            commodityNum.setText(payEntity.commodityId);
        }
        // The amount goes through formatCentsAsYuan with the common money format string before
        // display.
        commodityPayMoney.setText(NumberFormatUtils.formatCentsAsYuan(payEntity.amount,getString(R.string.common_money_format)));

        // The countdown runs only when createTime is set and positive, and it spans
        // CacheConfig.cacheTimeoutMillis measured from that creation time.
        if (payEntity.createTime != null && payEntity.createTime.getTime() > 0) {
            countDown = new CountdownTextTimer();

            final SelectPaymentMethodActivity activity = this;
            countDown.start(getString(R.string.a_spm_time_count_down), payTimeCountDown,
                    payEntity.createTime.getTime(),
                    CacheConfig.cacheTimeoutMillis,
                    new CountdownTextTimer.TimerExpiredListener(){
                        @Override
                        public void onExpired() {
                            // finishWithResult only finishes when payEntity.behavior is set, so
                            // the following finish() makes sure an expired screen closes either
                            // way.
                            activity.finishWithResult();
                            activity.finish();
                        }
                    });
        } else {
            payTimeCountDown.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The WeChat row selects 1, the Alipay row selects 2, and confirm submits.
        switch (v.getId()) {
            case R.id.ll_payment_method_we_chat:
                selectPaymentMethod(1);
                break;
            case R.id.ll_payment_method_ali:
                selectPaymentMethod(2);
                break;
            case R.id.btn_confirm:
                // Rapid repeated taps on confirm are dropped, so one burst of taps starts a single
                // payment request.
                if (!DoubleClickChecker.isRapidClick(confirmButton)) {
                    submitPayment();
                }
                break;
        }
    }

    /**
     * Stores the method, then activates exactly one icon; any value other than 1 or 2 is stored
     * but leaves both icons unchanged.
     */
    private void selectPaymentMethod(int method) {
        selectedMethod = method;
        switch (selectedMethod) {
            case 1:
                setWeChatActivated(true);
                setAliActivated(false);
                break;
            case 2:
                setWeChatActivated(false);
                setAliActivated(true);
                break;
            default:
                break;
        }
    }

    private void setAliActivated(boolean isActivated) {
        aliIcon.setActivated(isActivated);
    }

    private void setWeChatActivated(boolean isActivated) {
        weChatIcon.setActivated(isActivated);
    }

    private void submitPayment() {
        // selectedMethod starts at 0, so confirming before picking a row leaves the channel empty
        // and only shows the "please select" toast.
        String appChannel = "";
        if (selectedMethod == 1) {
            appChannel = "wx";
        } else if (selectedMethod == 2) {
            appChannel = "alipay";
        }

        if (StringUtils2.isNullOrEmpty(appChannel)) {
            ToastUtils.showTextResource(context, R.string.a_spm_please_select_payment_method);
        } else {
            // The outcome is handled in onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
            PaymentUtil.requestPayment(this, appChannel, payEntity.commodityId, payEntity.amount, payEntity.commodityType);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");

                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        postPayResult(result);
                    }
                });
            }
        }
    }

    /**
     * "success" and "cancel" are matched exactly, and any other string counts as a failure;
     * isPaying is cleared in every case.
     */
    private void postPayResult(String result) {
        isPaying = false;

        String resultStr = "";
        if (result.equals("success")) {
            resultStr = getString(R.string.a_spm_pay_success);
            // The OK result is set before notifyPaySuccess, so the caller receives it when
            // finishWithResult closes the screen.
            setResult(RESULT_OK);
            payEntity.available = true;
            notifyPaySuccess(); // 支付成功通知对应的商品
        } else if (result.equals("cancel")) {
            resultStr = getString(R.string.a_spm_pay_cancel);
            payEntity.available = false;
        } else {
            resultStr = getString(R.string.a_spm_pay_fail);
            payEntity.available = false;
        }

        // show result
        ToastUtils.showText(context, resultStr);
    }

    // ========================= 支付相关事件通知 ========================
    public void notifyPaySuccess() {
        // Broadcasts "pay_success_action" with the commodity id under "commodity_id_key", then
        // tries to finish with the result.
        Intent intent = new Intent();
        // 动作
        intent.setAction("pay_success_action");
        // 数据
        intent.putExtra("commodity_id_key",payEntity.commodityId);
        sendBroadcast(intent);
        finishWithResult();
    }

    public void finishWithResult() {
        // With no behavior set nothing happens here, and the screen stays open; otherwise the
        // timer is stopped before behavior.pay runs.
        if (payEntity.behavior != null) {
            if (countDown != null) {
                countDown.stop();
            }
            payEntity.behavior.pay(context, payEntity);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the payment countdown when the user backs out of the screen.
        if (countDown != null) {
            countDown.stop();
        }
    }
}
