package cn.valmevex.mydoctor.activity.custom;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.pay.CustomPayActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGScanOrder;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** E3 a scan order for a hospital, E4 its detail: cancelled by the user. */
public class CustomPayDetailActivityTest extends UserTestCase {

    private CustomPayActivity pay;
    private String orderId;

    /** A scan order of 12 for the first hospital, placed on its pay screen. */
    private void placeScanOrder() throws Exception {
        YGHospital hospital = (YGHospital) JsonEntityMapper.jsonToEntityByType(
                new JSONObject(server.state().hospitals.get(0).toString()));
        Intent scan = new Intent(app, CustomPayActivity.class);
        scan.putExtra("key_parcel", hospital);
        pay = Robolectric.buildActivity(CustomPayActivity.class, scan).setup().get();
        ((EditText) pay.findViewById(R.id.et_money)).setText("12");
        pay.findViewById(R.id.btn_confirm).performClick();
        waitFor(pay::isFinishing);
        // the order's screens open, then the payment methods with the new order
        Intent next = shadowOf(pay).getNextStartedActivity();
        while (!SelectPaymentMethodActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(pay).getNextStartedActivity();
        }
        orderId = ((PayEntity) next.getParcelableExtra("pay_entity_key")).commodityId;
    }

    @Test
    public void aScanOrderIsCancelledAndShowsCancelled() throws Exception {
        quickLogin("13700137200");
        placeScanOrder();
        CustomPayDetailActivity.start(pay, orderId, false);
        CustomPayDetailActivity detail = Robolectric.buildActivity(CustomPayDetailActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        final TextView state = (TextView) detail.findViewById(R.id.tv_custom_state);
        waitFor(() -> orderId.equals(((TextView) detail.findViewById(R.id.tv_custom_pay_detail_id)).getText().toString()));
        assertEquals(detail.getString(R.string.a_chp_pay_cancel_order),
                ((TextView) detail.findViewById(R.id.btn_appointment_record_left)).getText().toString());
        detail.findViewById(R.id.btn_appointment_record_left).performClick();
        waitFor(() -> "已取消".equals(state.getText().toString()));
        assertEquals("PUT", server.state().lastRequest("/user/scanorder/" + orderId + "/cancel").method);
    }

    @Test
    public void theMapTappedWhileTheOrderCannotBeFetchedLeavesTheScreenOpen() throws Exception {
        quickLogin("13700137201");
        placeScanOrder();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.stop();
        CustomPayDetailActivity.start(pay, orderId, false);
        CustomPayDetailActivity detail = Robolectric.buildActivity(CustomPayDetailActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.iv_custom_pay_map).performClick();
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aWaitingOrderOpenedToBePaidShowsOnePayReminder() throws Exception {
        quickLogin("13700137202");
        placeScanOrder();
        YGScanOrder order = new YGScanOrder();
        order.id = orderId;
        order.orderStatus = "WAIT";
        order.amount = 1200;
        order.createdAt = new Date();
        CustomPayDetailActivity.start(pay, orderId, order, true);
        CustomPayDetailActivity detail = Robolectric.buildActivity(CustomPayDetailActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        // the fetched order replaces the one handed over, and is shown again
        waitFor(() -> detail.scanOrder != order);
        int reminders = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_retry) != null) {
                reminders++;
            }
        }
        assertEquals(1, reminders);
    }
}
