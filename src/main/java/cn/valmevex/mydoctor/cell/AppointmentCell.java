/*
 * Binds one appointment record into a list row: hospital name, type label, creation time and a
 * badge for the first sale, then either a fixed success state for MANUAL records or the price
 * block plus a state handler picked from entity.state. bindData has to run first, because it
 * fetches stateView and payView, which showPrices, showSuccess, updateState and getDefaultHandler
 * all use. updateState and getDefaultHandler both call resetHandlersIfRebound before touching any
 * handler, so cached handlers are thrown away once the cell holds a different appointment object.
 * Whichever handler is chosen is given this cell, the state view and the pay-info view before its
 * refreshView runs. The pay click methods each fill a PayEntity and start a payment screen with
 * it.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.AppointmentDetailActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentRecordingActivity;
import cn.valmevex.mydoctor.activity.pay.CustomMoneyActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.appointment.status.AppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.CancelledNoPaymentAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.CanceledAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.CommentedAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.ConfirmedAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.DoctorCancelAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.FailedAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.PaidAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.RefundAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.RefundingAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitCommentAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitDoctorAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitMedicalFeeAppointmentStatus;
import cn.valmevex.mydoctor.appointment.status.WaitRegistrationFeeAppointmentStatus;
import cn.valmevex.mydoctor.behavior.pay.AppointmentPayBehavior;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.CountdownTextTimer;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.PriceViewUtils;
import cn.valmevex.mydoctor.utils.stats.AppointmentEventLogger;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * List cell for one user appointment. MANUAL appointments show a fixed success state. All other
 * types show prices and a state handler chosen from entity.state. Each handler is built on
 * first use with the entity current at that moment, then reused on later binds of this cell
 * for the same appointment.
 */
public class AppointmentCell extends ListViewCell<YGUserAppointment> {
    /**
     * Fetched anew in every bindData call; the state handlers write into stateView, and payView is
     * hidden for MANUAL records.
     */
    private TextView stateView;
    private TextView payView;
    /**
     * Created lazily by ensureTimer and kept for the cell's lifetime; showSuccess stops it but
     * does not clear it.
     */
    private CountdownTextTimer timer;

    /**
     * The handler used on the last updateState or setStateHandler call; it survives rebinding,
     * unlike the per-state cache below.
     */
    private AppointmentStatus stateHandler;

    /**
     * Per-state handler cache; each field is filled by its ensure method and reset to null
     * together by resetHandlersIfRebound.
     */
    private AppointmentStatus expiredHandler;
    private AppointmentStatus waitFeeHandler;
    private AppointmentStatus userCancelHandler;
    private AppointmentStatus waitDoctorHandler;
    private AppointmentStatus doctorCancelHandler;
    private AppointmentStatus confirmedHandler;
    private AppointmentStatus failedHandler;
    private AppointmentStatus medicalFeeHandler;
    private AppointmentStatus paidHandler;
    private AppointmentStatus refundingHandler;
    private AppointmentStatus refundHandler;
    private AppointmentStatus commentWaitHandler;
    private AppointmentStatus commentedHandler;
    /**
     * The entity object the cached handlers were built for, compared by reference to detect a
     * rebind.
     */
    private YGUserAppointment handlerAppointment;

    /**
     * Read only for its title as the discount text in onClickPayGh; onClickPayMedicalPrice and
     * onClickPay use medicalSale the same way.
     */
    private YGSale ygSale;
    private YGSale medicalSale;

    private HashMap<String, String> params = new HashMap<>();

    public AppointmentCell(Context context) {
        super(context);
    }

    @Override
    public void bindData() {
        // Both views are looked up again on each bind, so the handlers and show methods always
        // work on this row's current views.
        stateView = (TextView) findView(R.id.tv_appointment_record_state);
        payView = (TextView) findView(R.id.tv_appointment_record_pay);
        // An empty or null name clears the hospital text view.
        if (!StringUtils2.isNullOrEmpty(entity.hospitalName)) {
            setText(R.id.tv_appointment_record_hospital, entity.hospitalName);
        } else {
            setText(R.id.tv_appointment_record_hospital, "");
        }

        // Any other non-empty type leaves the info text as it was, so a recycled row keeps its
        // earlier label.
        if (!StringUtils2.isNullOrEmpty(entity.type)) {
            if ("PHONE".equals(entity.type)) {
                setText(R.id.tv_appointment_record_info, context.getResources().getString(R.string.appointment_info_text_phone));
            } else if ("ONLINE".equals(entity.type)) {
                setText(R.id.tv_appointment_record_info, context.getResources().getString(R.string.appointment_info_text_online));
            } else if ("MANUAL".equals(entity.type)) {
                setText(R.id.tv_appointment_record_info, context.getResources().getString(R.string.appointment_info_text_manual));
            }
        }

        // A null createdAt hides the whole time row rather than showing empty text.
        if (entity.createdAt != null) {
            showView(R.id.rl_appointment_record_time);
            setText(R.id.tv_appointment_record_time, DateUtils.formatDateTimeChinese(entity.createdAt));
        } else {
            hideView(R.id.rl_appointment_record_time);
        }

        // A null list hides the sale row. An empty list still shows the row, which renderSales
        // leaves empty.
        if (entity.sales != null) {
            renderSales((LinearLayout) findView(R.id.ll_appointment_record_sale), entity.sales);
            showView(R.id.ll_appointment_record_sale);
        } else {
            hideView(R.id.ll_appointment_record_sale);
        }

        // A null type fails this check and goes to showPrices, just like PHONE and ONLINE.
        if ("MANUAL".equals(entity.type)) {
            showSuccess();
        } else {
            showPrices();
        }
    }

    /**
     * Makes stateView, payView and the price row visible again, because a previous showSuccess on
     * this recycled cell may have hidden them; PriceViewUtils then decides what ygPrice and price
     * show.
     */
    private void showPrices() {
        stateView.setVisibility(View.VISIBLE);
        payView.setVisibility(View.VISIBLE);
        showView(R.id.rl_appointment_price);
        TextView ygPriceView = (TextView) findView(R.id.tv_yg_price);
        TextView priceView = (TextView) findView(R.id.tv_price);
        RelativeLayout priceLayout = (RelativeLayout) findView(R.id.rl_appointment_price);

        PriceViewUtils.setPriceAndVisibility(context, ygPriceView, priceView, entity.ygPrice, entity.price, priceLayout);

        updateState();
    }

    /**
     * Stops any countdown left from an earlier bind before the state text is overwritten with the
     * fixed success string and color.
     */
    private void showSuccess() {
        if (timer != null) {
            timer.stop();
        }

        stateView.setVisibility(View.VISIBLE);
        payView.setVisibility(View.GONE);
        hideView(R.id.rl_appointment_price);
        showView(R.id.tv_appointment_record_state);
        stateView.setText(R.string.a_appointment_recording_state_success);
        stateView.setTextColor(context.getResources().getColor(R.color.color_normal_6));
    }

    /**
     * Only the first sale is rendered. An empty list clears saleView and returns.
     */
    private void renderSales(LinearLayout saleView, List<YGSale> sales) {
        if (sales.size() == 0) {
            saleView.removeAllViews();
            return;
        }

        // A new badge view is inflated on every bind, and saleView is emptied just before it is
        // added, so the row never holds more than one badge.
        LinearLayout view = (LinearLayout) View.inflate(context, R.layout.inflate_hospital_sale, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView nameView = (TextView) view.findViewById(R.id.tv_sale_name);
        TextView titleView = (TextView) view.findViewById(R.id.tv_sale_title);
        titleView.setVisibility(View.VISIBLE);

        nameView.setText(sales.get(0).name);
        titleView.setText(sales.get(0).title);

        // The single parsed color is used both for the name's border and for its text.
        int color = ColorUtils.parseColor(sales.get(0).colorHEX);

        // The cast assumes the name view's background in that layout is a GradientDrawable; it
        // gets a stroke one normal_width_1 wide in the sale color and a transparent fill.
        GradientDrawable nameBackground = (GradientDrawable) nameView.getBackground();
        nameBackground.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1), color);
        nameBackground.setColor(Color.TRANSPARENT);

        nameView.setTextColor(color);
        titleView.setTextColor(context.getResources().getColor(R.color.color_normal_4));

        saleView.removeAllViews();
        saleView.addView(view, layoutParams);
    }

    /**
     * One timer per cell, made on first need and reused on later binds.
     */
    private void ensureTimer() {
        if (timer == null) {
            timer = new CountdownTextTimer();
        }
    }

    /**
     * entity.state must be non-null, since a switch on a null String throws
     * NullPointerException. An unmatched state leaves stateHandler at whatever it held before, and
     * that handler is then rebound and refreshed.
     */
    private void updateState() {
        // Must come before the switch so that the ensure calls build handlers for the current
        // entity instead of handing back ones made for an earlier appointment.
        resetHandlersIfRebound();
        switch (entity.state) {
            case "USER_CANCEL":
                ensureUserCancelHandler();
                stateHandler = userCancelHandler;
                // The timer is created only in the WAIT_GH_FEE branch, so the value bound here is
                // whatever an earlier bind of this cell left, which is null if none did.
                stateHandler.bindTimer(timer);
                break;

            case "WAIT_GH_FEE":
                // An expired unpaid registration gets the no-payment cancelled handler and no
                // timer; otherwise the timer is made first so the wait-fee handler receives a
                // non-null one.
                if (entity.expired()) {
                    ensureExpiredHandler();
                    stateHandler = expiredHandler;
                } else {
                    ensureTimer();
                    ensureWaitFeeHandler();
                    stateHandler = waitFeeHandler;
                    stateHandler.bindTimer(timer);
                }
                break;

            case "WAIT_DOCTOR":
                ensureWaitDoctorHandler();
                stateHandler = waitDoctorHandler;
                stateHandler.bindTimer(timer);
                break;

            // This state and those after it bind no timer.
            case "DOCTOR_CANCEL":
                ensureDoctorCancelHandler();
                stateHandler = doctorCancelHandler;
                break;

            case "DOCTOR_CONFIRMED":
                ensureConfirmedHandler();
                stateHandler = confirmedHandler;
                break;

            case "FAILED":
                ensureFailedHandler();
                stateHandler = failedHandler;
                break;

            case "WAIT_MEDICAL_FEE":
                ensureMedicalFeeHandler();
                stateHandler = medicalFeeHandler;
                break;

            case "MEDICAL_FEE_PAID":
                ensurePaidHandler();
                stateHandler = paidHandler;
                break;

            case "REFUNDING":
                ensureRefundingHandler();
                stateHandler = refundingHandler;
                break;

            case "REFUND":
                ensureRefundHandler();
                stateHandler = refundHandler;
                break;

            case "WAIT_COMMENT":
                ensureCommentWaitHandler();
                stateHandler = commentWaitHandler;
                break;

            case "COMMENTED":
                ensureCommentedHandler();
                stateHandler = commentedHandler;
                break;
        }

        // Binding runs on every call, not just when a handler is first built, so a cached handler
        // always points at this cell and the views fetched on this bind.
        if (stateHandler != null) {
            stateHandler.bindCell(this);
            stateHandler.bindStateView(stateView);
            stateHandler.bindPayInfoView((TextView) findView(R.id.tv_appointment_record_pay_info));
            stateHandler.refreshView();
        }
    }

    @Override
    public void onItemClick() {
        // MANUAL records open the recording screen by id alone; every other type passes both the
        // id and the whole entity to the detail screen.
        if ("MANUAL".equals(entity.type)) {
            AppointmentRecordingActivity.startWithId(context, entity.id);
        } else {
            Intent intent = new Intent(context, AppointmentDetailActivity.class);
            intent.putExtra("key_appointment_id", entity.id);
            intent.putExtra("key_appointment", entity);
            startActivity(intent);
        }
    }

    public void onClickPayGh(View view) {
        // A zero or negative ygPrice only shows the money error toast; for example, ygPrice 0
        // returns before logging or starting payment.
        if (entity.ygPrice <= 0) {
            ToastUtils.showTextResource(context, R.string.a_spm_error_money);
            return;
        }

        // Logs the pre-pay view only when the hospital name is non-empty.
        openHospital(entity);

        Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
        PayEntity payEntity = new PayEntity();
        payEntity.title = entity.hospitalName;
        payEntity.commodityId = entity.id;
        payEntity.commodityType = "appointment";
        // Registration payment builds its behavior with the entity, while the two medical payment
        // methods use the no-argument constructor.
        payEntity.behavior = new AppointmentPayBehavior(entity);
        payEntity.createTime = entity.createdAt;
        payEntity.amount = entity.ygPrice;
        // The discount text is set only when a sale object is present; otherwise the PayEntity
        // keeps its default.
        if (ygSale != null) {
            payEntity.discountInfo = ygSale.title;
        }

        intent.putExtra("pay_entity_key", payEntity);
        startActivity(intent);
    }

    public void onClickPayMedicalPrice(View view) {
        // Same guard as onClickPayGh, but on medicalPrice; this path logs no pre-pay event and
        // sends no creation time.
        if (entity.medicalPrice <= 0) {
            ToastUtils.showTextResource(context, R.string.a_spm_error_money);
            return;
        }

        Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
        PayEntity payEntity = new PayEntity();
        payEntity.title = entity.hospitalName;
        payEntity.commodityId = entity.id;
        payEntity.commodityType = "medical";
        payEntity.behavior = new AppointmentPayBehavior();
        payEntity.createTime = null;
        payEntity.amount = entity.medicalPrice;
        if (medicalSale != null) {
            payEntity.discountInfo = medicalSale.title;
        }

        intent.putExtra("pay_entity_key", payEntity);
        startActivity(intent);
    }

    /**
     * Opens the custom-amount screen; no price check runs and no amount is put on the PayEntity
     * here.
     */
    public void onClickPay(View view) {
        Intent intent = new Intent(context, CustomMoneyActivity.class);
        PayEntity payEntity = new PayEntity();
        payEntity.title = entity.hospitalName;
        payEntity.commodityId = entity.id;
        payEntity.commodityType = "medical";
        payEntity.behavior = new AppointmentPayBehavior();
        payEntity.createTime = null;
        if (medicalSale != null) {
            payEntity.discountInfo = medicalSale.title;
        }

        intent.putExtra("pay_entity_key", payEntity);
        startActivity(intent);
    }

    private void openHospital(YGUserAppointment appointment) {
        if (appointment != null && !StringUtils2.isNullOrEmpty(appointment.hospitalName)) {
            AppointmentEventLogger.logPrePayView(context, appointment.hospitalName);
        }
    }

    /**
     * These three overrides only delegate to ListViewCell.
     */
    @Override
    public void setClickAction(int id, String action) {
        super.setClickAction(id, action);
    }

    @Override
    public void hideView(int id) {
        super.hideView(id);
    }

    @Override
    public void showView(int id) {
        super.showView(id);
    }

    /**
     * Each ensure method builds its handler once from the entity current at that moment, with the
     * source tag "appointment_cell", and returns early on later calls until a rebind clears it.
     */
    private void ensureExpiredHandler() {
        if (expiredHandler == null) {
            expiredHandler = new CancelledNoPaymentAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureWaitFeeHandler() {
        if (waitFeeHandler == null) {
            waitFeeHandler = new WaitRegistrationFeeAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureUserCancelHandler() {
        if (userCancelHandler == null) {
            userCancelHandler = new CanceledAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureWaitDoctorHandler() {
        if (waitDoctorHandler == null) {
            waitDoctorHandler = new WaitDoctorAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureDoctorCancelHandler() {
        if (doctorCancelHandler == null) {
            doctorCancelHandler = new DoctorCancelAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureConfirmedHandler() {
        if (confirmedHandler == null) {
            confirmedHandler = new ConfirmedAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureFailedHandler() {
        if (failedHandler == null) {
            failedHandler = new FailedAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureMedicalFeeHandler() {
        if (medicalFeeHandler == null) {
            medicalFeeHandler = new WaitMedicalFeeAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensurePaidHandler() {
        if (paidHandler == null) {
            paidHandler = new PaidAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureRefundingHandler() {
        if (refundingHandler == null) {
            refundingHandler = new RefundingAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureRefundHandler() {
        if (refundHandler == null) {
            refundHandler = new RefundAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureCommentWaitHandler() {
        if (commentWaitHandler == null) {
            commentWaitHandler = new WaitCommentAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    private void ensureCommentedHandler() {
        if (commentedHandler == null) {
            commentedHandler = new CommentedAppointmentStatus(context, entity, "appointment_cell");
        }
    }

    /**
     * Compares by reference: a new object for the same appointment still drops every cached
     * handler, while rebinding the same object keeps them; stateHandler itself is not cleared.
     */
    private void resetHandlersIfRebound() {
        if (handlerAppointment != entity) {
            handlerAppointment = entity;
            expiredHandler = null;
            waitFeeHandler = null;
            userCancelHandler = null;
            waitDoctorHandler = null;
            doctorCancelHandler = null;
            confirmedHandler = null;
            failedHandler = null;
            medicalFeeHandler = null;
            paidHandler = null;
            refundingHandler = null;
            refundHandler = null;
            commentWaitHandler = null;
            commentedHandler = null;
        }
    }

    /**
     * A null argument is ignored; the new handler is only refreshed, not bound to this cell or its
     * views, so the caller must hand in one that is already bound.
     */
    public void setStateHandler(AppointmentStatus stateHandler) {
        if (stateHandler != null) {
            this.stateHandler = stateHandler;
            this.stateHandler.refreshView();
        }
    }

    /**
     * Returns the no-payment cancelled handler for the current entity, bound to this cell and its
     * views like those in updateState, but it does not become stateHandler.
     */
    public AppointmentStatus getDefaultHandler() {
        resetHandlersIfRebound();
        ensureExpiredHandler();
        if (expiredHandler != null) {
            expiredHandler.bindCell(this);
            expiredHandler.bindStateView(stateView);
            expiredHandler.bindPayInfoView((TextView) findView(R.id.tv_appointment_record_pay_info));
            return expiredHandler;
        } else {
            return null;
        }
    }
}
