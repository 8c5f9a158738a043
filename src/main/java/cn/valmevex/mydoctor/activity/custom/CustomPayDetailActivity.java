/*
 * Shows one scanned payment order: it takes an order id, and optionally a cached order, from the
 * launch intent, fetches the current order from the server and fills the shared text views. It
 * then picks a page state object from the order's status string, and that object renders the
 * labels and buttons. Each state object is built once, wired to the same views and to this
 * activity, and given the latest scanOrder before each render. Pull-to-refresh, the pay reminder,
 * cancel and the state pages all end by replacing scanOrder and calling showOrder again. A map
 * icon opens the hospital's location once fine-location permission is granted.
 */
package cn.valmevex.mydoctor.activity.custom;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.custompay.state.CancelledPayState;
import cn.valmevex.mydoctor.custompay.state.PaidPayState;
import cn.valmevex.mydoctor.custompay.state.PayCanceledState;
import cn.valmevex.mydoctor.custompay.state.PayStateBase;
import cn.valmevex.mydoctor.custompay.state.PayWaitingState;
import cn.valmevex.mydoctor.custompay.state.RefundedState;
import cn.valmevex.mydoctor.custompay.state.RefundingState;
import cn.valmevex.mydoctor.custompay.state.AmountPayState;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.behavior.pay.CustomPayBehavior;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGScanOrder;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.LocationUtil;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.utils.scanorder.ScanOrderApi;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mapapi.SDKInitializer;
import com.chinaway.framework.swordfish.network.http.s;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.math.BigInteger;
import java.util.Date;

/**
 * 扫码订单详情页
 */
public class CustomPayDetailActivity extends BaseEaseMobActivity implements View.OnClickListener {

    /**
     * Pulling down re-fetches the loaded order by its id; stopRefresh ends the spinner when the
     * request finishes or fails.
     */
    private SwipeRefreshLayout refreshLayout;

    /** 所有页面状态 */
    public PayStateBase waitPage;
    /**
     * Each page stays null until its ensure method builds it; once built it is reused, and only
     * its order and timer are refreshed.
     */
    public PayStateBase refundingPage;
    public PayStateBase refundPage;
    /**
     * canceledPage holds a CancelledPayState and is used for a server CANCELED status;
     * cancelledPage below holds a PayCanceledState and is used for an expired WAIT order.
     */
    public PayStateBase canceledPage;
    public PayStateBase paidPage;
    /**
     * remarkPage holds an AmountPayState; while it is current, Back returns to waitPage instead of
     * leaving.
     */
    public PayStateBase remarkPage;
    public PayStateBase cancelledPage;

    /** 支付完成时间 */
    TextView payTimeText;

    /** 医院名称*/
    TextView hospitalNameText;

    /** 订单号 */
    TextView orderIdText;

    /** 费用*/
    TextView feeText;

    /** 请输入您的金额 */
    EditText moneyEdit;

    /** 订单状态 */
    private TextView orderStateText;

    /** 更新时间-提示 */
    TextView updateTimeText;

    /** 请单独备注 */
    TextView remarkText;
    /** 请输入您的支付备注 */
    EditText remarkEdit;

    /** 支付状态 */
    private TextView payStateText;

    /** btn-取消 */
    Button cancelButton;
    /** btn-确定按钮 */
    Button confirmButton;
    /**
     * Handed to every page as its first and second action buttons, so the page in charge sets
     * their labels and handlers.
     */
    Button leftButton;
    Button rightButton;

    /**
     * The last page made current; a status the switch does not match leaves it unchanged, and it
     * is re-rendered with the new order.
     */
    public PayStateBase currentPage;

    /**
     * Null until the intent carries an order or a fetch succeeds; showOrder does nothing while it
     * is null.
     */
    public YGScanOrder scanOrder;

    /**
     * Replaced with a new instance each time an unexpired WAIT order is shown, and stopped when
     * the activity is left with Back.
     */
    private CountdownTextTimer countdownTimer;
    /**
     * Read from key_pay_tag. While true, a successful fetch broadcasts the order and a WAIT order
     * raises the pay reminder; showing a PAID order clears it.
     */
    private boolean payTagFlag ;
    /** The pay reminder on screen, so a render while it shows opens no second one. */
    private Dialog payRemindDialog;

    /**地图得位置*/
    private ImageView mapImage;

    @Override
    protected void initViews() {
        navigationBar.hideRightLayout();
        navigationBar.setTitleRes(R.string.nav_title_custom_pay_detail);
    }

    /**
     * These views are what bindPageViews hands to every page, so they must be looked up before any
     * page is built.
     */
    @Override
    protected void initData() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sfl_custom_pay);
        // 支付完成时间
        payTimeText = (TextView) this.findViewById(R.id.tv_custom_pay_time);
        // 医院名称
        hospitalNameText = (TextView) this.findViewById(R.id.tv_custom_pay_detail_hospital_name);
        // 订单号
        orderIdText = (TextView) this.findViewById(R.id.tv_custom_pay_detail_id);
        // 费用
        feeText = (TextView) this.findViewById(R.id.tv_custom_pay_detail_fee);
        // 请输入您的金额
        moneyEdit = (EditText) this.findViewById(R.id.et_money);
        // 更新时间
        updateTimeText = (TextView) this.findViewById(R.id.tv_custom_pay_detail_update);
        // 请单独备注
        remarkText = (TextView) this.findViewById(R.id.tv_custom_pay_detail_remark);
        // 请输入您的支付备注
        remarkEdit = (EditText) this.findViewById(R.id.et_custom_pay_detail_remark);
        // btn-取消
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        // btn-确定按钮
        confirmButton = (Button) findViewById(R.id.btn_true);

        leftButton = (Button) findViewById(R.id.btn_appointment_record_left);
        rightButton = (Button)findViewById(R.id.btn_appointment_record_right);

        orderStateText = (TextView) findViewById(R.id.tv_custom_state);
        payStateText = (TextView) findViewById(R.id.tv_custom_pay_state);

        mapImage = (ImageView)findViewById(R.id.iv_custom_pay_map);
        // Clicks arrive in onClick, which routes this view's id to onMapClicked.
        mapImage.setOnClickListener(this);
    }

    /**跳转到详情页面*/
    public static void start(Context context, String ygScanOrderId, YGScanOrder order, boolean payTag) {
        // Passing the order as a parcelable lets initListeners render it at once, while the fetch
        // for the same id is still pending.
        Intent starter = new Intent(context, CustomPayDetailActivity.class);
        starter.putExtra("key_id", ygScanOrderId);
        starter.putExtra("key_scan_order", order);
        starter.putExtra("key_pay_tag", payTag);
        context.startActivity(starter);
    }

    /**
     * Without an order, nothing is drawn until the fetch for ygScanOrderId returns.
     */
    public static void start(Context context,String ygScanOrderId,boolean payTag ){
        Intent starter = new Intent(context, CustomPayDetailActivity.class);
        starter.putExtra("key_id", ygScanOrderId);
        starter.putExtra("key_pay_tag", payTag);
        context.startActivity(starter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the new intent, so initListeners reads its id, order
        // and pay tag and fetches again.
        setIntent(intent);
        getIntent().putExtras(intent);
        initListeners();
    }

    /**
     * An intent without key_id finishes the activity. Otherwise the fetch starts first and
     * showOrder then draws any order passed in the intent; handleData redraws when the server
     * answer arrives.
     */
    @Override
    protected void initListeners() {
        initRefresh();

        Intent intent = getIntent();
        if (intent != null) {
            String scanOrderId = intent.getStringExtra("key_id");
            scanOrder = (YGScanOrder) intent.getParcelableExtra("key_scan_order");
            payTagFlag = intent.getBooleanExtra("key_pay_tag",false);

            if (!StringUtils2.isNullOrEmpty(scanOrderId)) {
                fetchOrder(scanOrderId);
            } else {
                finish();
            }
            showOrder();
        } else {
            finish();
        }

    }

    /**
     * The swipe uses scanOrder.id, the id of the order now loaded, not the intent's id; with no
     * order loaded yet the spinner is stopped right away.
     */
    private void initRefresh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (scanOrder !=null && !StringUtils2.isNullOrEmpty(scanOrder.id)) {
                    fetchOrder(scanOrder.id);
                } else {
                    stopRefresh();
                }
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    // 刷新数据
    private void broadcastRefresh(YGScanOrder order) {
        Intent intent = new Intent();//定义Intent为了执行Action
        intent.setAction("data_refresh_action");
        intent.setPackage(getPackageName());
        if (!StringUtils2.isNullOrEmpty(order._type)) {
            intent.putExtra("intent_entity_key", order._type);
        }else{
            intent.putExtra("intent_entity_key", "Doctor");
        }
        intent.putExtra("intent_json_key",JsonEntityMapper.toJson(order));
        sendBroadcast(intent);
    }

    /**
     * Error and no-data replies only hide the loading view and the spinner, so the order on screen
     * stays as it was.
     */
    private void fetchOrder(String scanOrderId){
        showLoading();
        ScanOrderApi.getScanOrder(scanOrderId, new HttpResponseHandler<YGScanOrder>() {
            @Override
            public void onErrorResponse(s error) {
                dismissLoading();
                stopRefresh();
            }

            @Override
            public void showNoDataToast() {
                dismissLoading();
                stopRefresh();
            }

            @Override
            public void handleData(YGScanOrder o) {
                stopRefresh();
                scanOrder = o;
                showOrder();
                dismissLoading();
                // showOrder runs first, so a PAID result has already cleared payTagFlag here and
                // is not broadcast; a WAIT result is.
                if(payTagFlag){
                    broadcastRefresh(scanOrder);
                }
            }
        });
    }

    /**
     * Lets page objects push an order they received and redraw the whole screen with it.
     */
    public void updateOrder(YGScanOrder order) {
        scanOrder = order;
        showOrder();
    }

    /**
     * Fills the shared views from scanOrder and then picks and renders a page. It does nothing
     * when no order is loaded.
     */
    public void showOrder(){
        if(scanOrder !=null)
        {
            // 医院
            if(scanOrder.hospital != null) {
                hospitalNameText.setText(scanOrder.hospital.name);
            }
            // 时间
            Date date = null;
            // The charge time wins over the creation time; when both are null, null is passed to
            // the formatter.
            if(scanOrder.chargedAt != null) {
                date = scanOrder.chargedAt;
            } else if(scanOrder.createdAt != null) {
                date = scanOrder.createdAt;
            }
            payTimeText.setText(DateUtils.formatDateWithPattern(date, context.getResources().getString(R.string.a_chp_pay_list_time_format)));

            // 订单ID
            orderIdText.setText(scanOrder.id);

            // 费用
            String text = "";
            // 金额单位是分, 要除以100.
            if (scanOrder.amount < 134217728) {
                // The amount is in fen. Example: 12345 gives "123.45", and 100 gives "1.0" before
                // NumberFormatUtils formats it.
                text = String.valueOf(scanOrder.amount / 100.0);
            } else {
                // Larger amounts place the point by string: 200000000 becomes "2000000" + "." +
                // "00", that is "2000000.00".
                String tmp = BigInteger.valueOf(scanOrder.amount).toString();
                text = tmp.substring(0, tmp.length() - 2) + "." + tmp.substring(tmp.length() - 2);
            }
            // The formatted fee is also written back into scanOrder.amountValue, so code reading
            // the order after this sees the display text.
            text = context.getResources().getString(R.string.a_chp_pay_list_fee_format, NumberFormatUtils.formatNumber(text, ""));
            scanOrder.amountValue = text;
            feeText.setText(text);

            // 支付备注
            remarkText.setText(scanOrder.remark);
            // Runs after the shared views are filled. feeText, remarkText and the other views are
            // also passed to every page, so the page's renderState may set them again.
            switchPageByStatus();
        }
    }


    /**加载布局文件*/
    @Override
    protected int getLayoutId() {
        return R.layout.a_custom_pay_detail;
    }

    /**
     * Each ensure method builds its page once, with the order as it is at that moment and the tag
     * "custom_pay_detail", then wires the shared views into it.
     */
    private void ensureWaitPage(){
        if(waitPage == null)
        {
            waitPage = new PayWaitingState(this.context,scanOrder,"custom_pay_detail");
            bindPageViews(waitPage);
        }
    }

    private void ensureRemarkPage(){
        if(remarkPage == null)
        {
            remarkPage = new AmountPayState(this.context,scanOrder,"custom_pay_detail");
            bindPageViews(remarkPage);
        }
    }

    private void ensureCancelledPage(){
        if(cancelledPage == null)
        {
            cancelledPage = new PayCanceledState(this.context,scanOrder,"custom_pay_detail");
            bindPageViews(cancelledPage);
        }
    }

    private void ensureCanceledPage(){
        if(canceledPage == null)
        {
            canceledPage = new CancelledPayState(this.context,scanOrder,"custom_pay_detail");
            bindPageViews(canceledPage);
        }
    }

    private void ensurePaidPage(){
        if(paidPage == null)
        {
            paidPage = new PaidPayState(this.context,scanOrder,"custom_pay_detail");
            bindPageViews(paidPage);
        }
    }


    private void ensureRefundingPage(){
        if(refundingPage == null)
        {
            refundingPage = new RefundingState(this.context,scanOrder,"custom_pay_detail");
            bindPageViews(refundingPage);
        }
    }

    private void ensureRefundPage(){
        if(refundPage == null)
        {
            refundPage = new RefundedState(this.context,scanOrder,"custom_pay_detail");
            bindPageViews(refundPage);
        }
    }


    /**根据订单状态切换相应的页面*/
    private void switchPageByStatus(){

        // Statuses other than the five listed fall to default and keep the previous currentPage.
        switch (scanOrder.orderStatus)
        {
            case  "WAIT":
                // An unexpired WAIT shows waitPage with a new timer; an expired one shows
                // cancelledPage, which gets no timer here.
                if(scanOrder.expired() == false)
                {
                    ensureWaitPage();
                    // The countdown timer is only created for an unexpired WAIT order. For every
                    // other status countdownTimer is still null, or still holds the old timer, when
                    // it is handed to the page.
                    countdownTimer = new CountdownTextTimer();
                    currentPage = waitPage;
                    currentPage.setCountdownHelper(countdownTimer);
                }
                else
                {
                    ensureCancelledPage();
                    currentPage = cancelledPage;
                }
                // 提醒支付
                if(payTagFlag && (payRemindDialog == null || !payRemindDialog.isShowing())){
                    payRemindDialog = DialogHelper.showPayRemindDialog(this, new DialogHelper.ActionListener() {
                        @Override
                        public void onAction(int event) {
                            fetchOrder(scanOrder.id);
                        }
                    });
                }
                break;

            case "PAID":
                ensurePaidPage();
                currentPage = paidPage;
                currentPage.setCountdownHelper(countdownTimer);
                // Clearing the flag stops any further reminders and broadcasts from later fetches.
                payTagFlag = false;
                break ;

            case "CANCELED":
                ensureCanceledPage();
                currentPage = canceledPage;
                currentPage.setCountdownHelper(countdownTimer);

                break;

            // REFUNDING and REFUND pages are not given the countdown timer.
            case "REFUNDING":
                ensureRefundingPage();
                currentPage = refundingPage;
                break ;

            case "REFUND":
                ensureRefundPage();
                currentPage = refundPage;
                break ;
            default:
                break;
        }

        // currentPage is null here only when no order with a listed status has been shown yet.
        if(currentPage!=null)
        {
            currentPage.setOrder(scanOrder);
            currentPage.renderState();
        }
    }

    // 重新赋值
    public void setCurrentPage(PayStateBase payStateBase){
        if(payStateBase !=null)
        {
            currentPage = payStateBase;
            currentPage.renderState();
        }
    }

    /**
     * Back on remarkPage hides the keyboard and returns to the wait page. Anywhere else it leaves
     * the activity and stops any running timer.
     */
    @Override
    public void onBackPressed() {
        dismissLoading();
        if(currentPage == remarkPage){
            hideSoftKeyboard();
            setCurrentPage(getWaitPage());
        }else{
            super.onBackPressed();
            if(countdownTimer != null){
                countdownTimer.stop();
            }
        }
    }

    /**绑定页面控件*/
    private void bindPageViews(PayStateBase page)
    {
        if(page != null)
        {
            page.setDetailActivity(this);

            if(scanOrder != null)
            {
                page.setOrder(scanOrder);
            }
            page.setTitleText(orderStateText);
            page.setStatusText(payStateText);
            page.setTipLabel(updateTimeText);
            page.setDetailLabel(feeText);
            page.setAmountInput(moneyEdit);
            page.setPriceHint(remarkText);
            page.setRemarkInput(remarkEdit);

            page.setResetButton(cancelButton);
            page.setSubmitButton(confirmButton);
            page.setFirstActionButton(leftButton);
            page.setSecondActionButton(rightButton);
        }
    }

    /**
     * Builds cancelledPage if needed, gives it the current order and, when one exists, the current
     * timer, and returns it for a page to pass to setCurrentPage.
     */
    public PayStateBase getExpiredPage() {
        PayStateBase result = null;
        ensureCancelledPage();
        if(cancelledPage != null)
        {
            cancelledPage.setOrder(scanOrder);
            if(countdownTimer != null)
            {
                cancelledPage.setCountdownHelper(countdownTimer);
            }
            result = cancelledPage;
        }
        return result;
    }

    /**
     * Same as getExpiredPage but for waitPage; onBackPressed uses it to leave remarkPage.
     */
    public PayStateBase getWaitPage() {
        PayStateBase result = null;
        ensureWaitPage();
        if(waitPage != null)
        {
            waitPage.setOrder(scanOrder);
            if(countdownTimer != null)
            {
                waitPage.setCountdownHelper(countdownTimer);
            }
            result = waitPage;
        }
        return result;
    }

    /**
     * Same pattern for remarkPage, the amount-entry page.
     */
    public PayStateBase getRemarkPage() {
        PayStateBase result = null;
        ensureRemarkPage();
        if(remarkPage != null)
        {
            remarkPage.setOrder(scanOrder);
            if(countdownTimer != null)
            {
                remarkPage.setCountdownHelper(countdownTimer);
            }
            result = remarkPage;
        }
        return result;
    }

    /**
     * An amount of zero or less shows an error toast and opens nothing. Otherwise the order goes
     * to the payment method screen as a PayEntity with commodityType "scan" and a
     * CustomPayBehavior built from scanOrder.
     */
    public void goToPay(){
        if(scanOrder.amount <= 0) {
            ToastUtils.showTextResource(context, R.string.a_spm_error_money);
            return;
        }
        Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
        PayEntity entity = new PayEntity();
        entity.createTime = scanOrder.createdAt;
        entity.amount = scanOrder.amount;
        entity.behavior = new CustomPayBehavior(scanOrder);
        entity.commodityId = scanOrder.id;
        entity.commodityType = "scan";

        intent.putExtra("pay_entity_key", entity);
        startActivity(intent);
    }

    /** 取消订单，用返回的订单刷新页面 */
    public void refreshOrder() {
        showLoading();
        // A reply without an order goes to showNoDataToast, which here only dismisses the loading
        // view. This path never starts the refresh spinner, so it does not stop it.
        ScanOrderApi.cancelScanOrder(scanOrder.id, new HttpResponseHandler<YGScanOrder>() {
            @Override
            public void handleData(YGScanOrder o) {
                dismissLoading();

                if (o != null) {
                    scanOrder = o;
                    showOrder();
                } else {
                    showNoDataToast();
                }
            }

            @Override
            public void onErrorResponse(s error) {
                dismissLoading();
            }

            @Override
            public void showNoDataToast() {
                dismissLoading();
            }
        });
    }

    /**
     * Records an analytics event and nothing more; it starts no call or chat itself.
     */
    public void callCustomerService() {
        ServiceEventTracker.trackHomeEvent(this, "预约确认单_联系客服");
    }

    @Override
    public void onClick(View v) {
        // The map image is the only view registered with this listener and the only id handled.
        switch (v.getId()) {
            case R.id.iv_custom_pay_map:
                onMapClicked();
                break;
        }
    }

    private void onMapClicked() {
        openMap();
    }

    /**
     * On API 23 and above without the permission, it asks with request code 4102 and
     * onRequestPermissionsResult continues the work. Otherwise it starts locating and opens the
     * hospital's address and coordinates when the order has a hospital.
     */
    public void openMap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasAllPermissions(this,
                locationPermissions)) {
            requestPermissions(locationPermissions, 4102);
        } else {
            LocationHelper.locate(this);
            if (scanOrder != null && scanOrder.hospital != null) {
                LocationUtil.openAddressLocation(this,
                        scanOrder.hospital.shortName, scanOrder.hospital.address,
                        scanOrder.hospital.latitude, scanOrder.hospital.longitude);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A grant repeats openMap's second branch, but first initializes the map SDK with the
        // application instance. A denial shows the permission dialog with the location
        // explanation.
        boolean grant = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4102:
                if (grant) {
                    SDKInitializer.initialize(ValmevexApplication.instance);
                    LocationHelper.locate(this);
                    if (scanOrder != null && scanOrder.hospital != null) {
                        LocationUtil.openAddressLocation(this,
                                scanOrder.hospital.shortName, scanOrder.hospital.address,
                                scanOrder.hospital.latitude, scanOrder.hospital.longitude);
                    }
                } else {
                    showPermissionDialog(permissions,
                            getString(R.string.permission_request_access_fine_location_info), true);
                }
                break;
            default:
                // Request codes other than 4102 go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Can be called whether or not a refresh is running. It re-enables the layout and stops the
     * spinner only if it is spinning.
     */
    private void stopRefresh()
    {
        if(refreshLayout != null){
            refreshLayout.setEnabled(true);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    // 地位权限
    public static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

}
