/*
 * Shared base for the payment states of a scan order, in which each subclass's renderState redraws
 * the same injected widgets for its own state. A state is built with a page type, either the list
 * cell or the detail page constant. Each setter for a detail-only widget, and each action method,
 * throws a RuntimeException when used with the other type. The context, order, countdown and views
 * are injected through setters, after which renderState draws them. On the detail page
 * setActionButtons configures the two bottom buttons, and onClick maps their stored action types
 * to calls on the detail activity.
 */
package cn.valmevex.mydoctor.custompay.state;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.custom.CustomPayDetailActivity;
import cn.valmevex.mydoctor.cell.pay.CustomPayCell;
import cn.valmevex.mydoctor.model.YGScanOrder;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 客户交款状态基类
 */
@SuppressWarnings("deprecation")
public abstract class PayStateBase implements View.OnClickListener {
    /**
     * The two accepted pageType values; the type checks call pageType.equals, so the type passed
     * to the constructor must be non-null.
     */
    protected static final String TYPE_CUSTOM_PAY_CELL = "custom_pay_cell";
    protected static final String TYPE_CUSTOM_PAY_DETAIL = "custom_pay_detail";
    /**
     * Set once in the constructor; decides which setters and actions may be used.
     */
    private String pageType;
    protected Context context;                    // context,在外部构建时传入
    protected YGScanOrder order;                  // 订单对象

    protected TextView titleText;                 // 显示状态标题
    protected TextView statusText;                // 显示交款状态
    protected TextView tipLabel;                  // 显示提示

    //订单详情需要设置的字段
    protected TextView detailLabel;               // 显示总额
    protected EditText amountInput;               // 输入总额
    protected TextView priceHint;                 // 显示价格提示
    protected EditText remarkInput;               // 输入备注
    protected Button resetButton;                 // 重置按钮,仅在金额输入状态出现
    protected Button submitButton;                // 保存(提交)按钮,仅在金额输入状态出现

    protected CustomPayCell payCell;              // 列表项单元
    protected CustomPayDetailActivity detailActivity; // 订单详情Activity
    /**
     * Shared timer injected from outside: AmountPayState starts it, and the paid and cancelled
     * states stop it.
     */
    protected CountdownTextTimer countdownHelper; // 倒计时,从外部注入

    protected Button firstActionButton;           //底部第一个操作按钮
    protected Button secondActionButton;          //底部第二个操作按钮
    /**
     * Hold the action names chosen by setActionButtons, or "" for a hidden or missing button;
     * dispatchAction reads them on click.
     */
    protected String firstActionType;             // 底部第一个按钮的操作类型
    protected String secondActionType;            // 底部第二个按钮的操作类型

    /**
     * Only stores the arguments; views, host and countdown are injected afterwards through the
     * setters.
     */
    public PayStateBase(Context context, YGScanOrder order, String type) {
        this.context = context;
        this.order = order;
        this.pageType = type;
    }

    /**
     * 设置payCell
     *
     * @param cell
     */
    public void setPayCell(CustomPayCell cell) {
        // Throws for the detail page type, so a detail state never holds a list cell.
        if (!pageType.equals(TYPE_CUSTOM_PAY_CELL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_CELL);
        }
        this.payCell = cell;
    }

    /**
     * 设置detailActivity
     *
     * @param activity
     */
    public void setDetailActivity(CustomPayDetailActivity activity) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.detailActivity = activity;
    }

    public void setCountdownHelper(CountdownTextTimer mCountdownHelper) {
        this.countdownHelper = mCountdownHelper;
    }

    /**
     * 设置关联的订单
     *
     * @param order
     */
    public void setOrder(YGScanOrder order) {
        // Does not redraw; the new order appears on the next renderState.
        this.order = order;
    }
    // region 状态界面元素设置


    public abstract void renderState();


    /**
     * Title and status views have no type check because both page types show them.
     */
    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    protected void setTitle(int resId) {
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    protected void setTitleColor(int colorId) {
        // Uses the deprecated Resources.getColor(int), which the class-level suppression covers,
        // and is skipped without a context.
        if (titleText != null && context != null) {
            titleText.setTextColor(context.getResources().getColor(colorId));
        }
    }

    /**
     * 设置状态文本
     *
     * @param statusText 状态文本
     */
    public void setStatusText(TextView statusText) {
        this.statusText = statusText;
    }

    protected void setStatus(int resId) {
        if (statusText != null) {
            statusText.setText(resId);
        }
    }

    /**
     * 设置提示文本
     *
     * @param tip 提示文本
     */
    public void setTipLabel(TextView tip) {
        // Detail-only view: like the setters below, it throws unless the page type is the detail
        // constant.
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.tipLabel = tip;
    }


    /**
     * 设置显示详细金额标签
     *
     * @param label 详细金额标签
     */
    public void setDetailLabel(TextView label) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.detailLabel = label;
    }


    /**
     * 设置金额输入框
     *
     * @param amountInput 金额输入框
     */
    public void setAmountInput(EditText amountInput) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.amountInput = amountInput;
    }

    /**
     * 设置价格提示
     *
     * @param priceHint
     */
    public void setPriceHint(TextView priceHint) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.priceHint = priceHint;
    }

    /**
     * 设置备注输入框
     *
     * @param remarkInput 备注输入框
     */
    public void setRemarkInput(EditText remarkInput) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.remarkInput = remarkInput;
    }

    /**
     * 设置重置按钮
     *
     * @param resetButton 重置按钮
     */
    public void setResetButton(Button resetButton) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.resetButton = resetButton;
    }

    /**
     * 设置保存按钮
     *
     * @param submitButton 保存按钮
     */
    public void setSubmitButton(Button submitButton) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot be Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.submitButton = submitButton;
    }

    /**
     * 设置第一个按钮
     *
     * @param firstActionButton 底部第一个按钮
     */
    public void setFirstActionButton(Button firstActionButton) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.firstActionButton = firstActionButton;
    }

    /**
     * 设置第二个按钮
     *
     * @param secondActionButton 底部第二个按钮
     */
    public void setSecondActionButton(Button secondActionButton) {

        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.secondActionButton = secondActionButton;
    }


    /**
     * 隐藏所有操作按钮
     */
    protected void hideActionButtons() {
        // Hides both buttons but leaves firstActionType and secondActionType unchanged.
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        if (firstActionButton != null) {
            firstActionButton.setVisibility(View.GONE);
        }

        if (secondActionButton != null) {
            secondActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置操作按钮
     *
     * @param firstBtnActionType  第一个按钮操作类型
     * @param secondBtnActionType 第二个按钮操作类型
     */
    protected void setActionButtons(String firstBtnActionType, String secondBtnActionType) {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        // A blank type or a missing button stores "", so dispatchAction ignores that slot, and
        // bindActionButton then hides the button or returns when it is null. For example, ("",
        // "btn_type_custom_service") hides the first button and shows the second with the
        // customer-service text.
        if (StringUtils2.isNullOrEmpty(firstBtnActionType) || firstActionButton == null) {
            firstActionType = "";
            bindActionButton(firstActionButton, firstActionType);
        } else {
            firstActionType = firstBtnActionType;
            bindActionButton(firstActionButton, firstActionType);
        }

        if (StringUtils2.isNullOrEmpty(secondBtnActionType) || secondActionButton == null) {
            secondActionType = "";
            bindActionButton(secondActionButton, secondActionType);
        } else {
            secondActionType = secondBtnActionType;
            bindActionButton(secondActionButton, secondActionType);
        }
    }

    /**
     * 绑定操作到按钮
     *
     * @param button  按钮
     * @param actType 操作类型
     */
    private void bindActionButton(Button button, String actType) {
        // The type here is never null, since setActionButtons passes either a non-empty string or
        // "", so the string switch never sees null.
        if (button == null) {
            return;
        }
        switch (actType) {
            case "btn_type_cancel_custom_pay":
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.a_chp_pay_cancel_order);
                break;
            // Shows the custom-pay text; dispatchAction maps this type to goToPay.
            case "btn_type_cancel_pay":
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.a_chp_pay_custom_pay);
                break;
            case "btn_type_custom_service":
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.a_chp_pay_custom_service);
                break;
            // Any other type, "" included, hides the button and clears its label.
            default:
                button.setVisibility(View.GONE);
                button.setText("");
                break;
        }
    }

    /**
     * 点击第一个操作按钮
     */
    public void onFirstAction() {
        // Runs the action stored for the first button by the last setActionButtons call.
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.dispatchAction(firstActionType);
    }

    /**
     * 点击第二个操作按钮
     */
    public void onSecondAction() {
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL)) {
            throw new RuntimeException("This Method Cannot Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        this.dispatchAction(secondActionType);
    }

    /**
     * 按钮点击事件回调
     *
     * @param view 按钮组件
     */
    @Override
    public void onClick(View view) {
        // Both action buttons must be set before a click arrives, as their ids are read without a
        // null check; clicks from any other view do nothing here.
        if (view.getId() == firstActionButton.getId()) { //第一个操作按钮
            this.onFirstAction();
        } else if (view.getId() == secondActionButton.getId()) { //第二个操作按钮
            this.onSecondAction();
        }
    }

    /**
     * 调度各类操作
     *
     * @param type 操作类型
     */
    private void dispatchAction(String type) {
        // Also throws when no detail activity is attached, since every action calls into it.
        if (!pageType.equals(TYPE_CUSTOM_PAY_DETAIL) || detailActivity == null) {
            throw new RuntimeException("This Method Cannot Use When Type Is NOT " + TYPE_CUSTOM_PAY_DETAIL);
        }
        // An empty type, as stored for a hidden button, does nothing, and an unknown type falls
        // through the switch with no effect.
        if (!StringUtils2.isNullOrEmpty(type)) {
            switch (type) {
                case "btn_type_cancel_custom_pay":
                    detailActivity.refreshOrder();
                    break;
                case "btn_type_cancel_pay":
                    detailActivity.goToPay();
                    break;
                case "btn_type_custom_service":
                    detailActivity.callCustomerService();
                    break;
            }
        }
    }

    // endregion
}
