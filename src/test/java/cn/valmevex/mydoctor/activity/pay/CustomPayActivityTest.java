package cn.valmevex.mydoctor.activity.pay;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.appointment.MultiAppointmentsActivity;
import cn.valmevex.mydoctor.activity.custom.CustomPayDetailActivity;
import cn.valmevex.mydoctor.activity.recommend.BookNowTest;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.fragment.pay.CustomPayListFragment;
import cn.valmevex.mydoctor.model.YGHospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E3: with no code scanned, the home scan offers the online hospitals to pay one of them. */
public class CustomPayActivityTest extends UserTestCase {

    @Test
    public void payingWithoutACodeLetsTheUserPickTheHospital() throws Exception {
        chooseCity("@VBwzZ");
        quickLogin("13700137400");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.right_2_ll).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        // the scanner's "no code" answer
        shadowOf(main).receiveResult(scan, 202, new Intent());
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && CustomPayActivity.class.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        CustomPayActivity pay = Robolectric.buildActivity(CustomPayActivity.class, next[0]).setup().get();

        TextView hospital = (TextView) pay.findViewById(R.id.tv_hospital_name);
        hospital.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView hospitals = (ListView) popup.getContentView().findViewById(R.id.lv_recommend_select_hospital);
        // the hospitals alone: a payment goes to one of them
        assertEquals(next[0].getParcelableArrayListExtra("key_parcel_list").size(), hospitals.getAdapter().getCount());
        hospitals.performItemClick(null, 1, 1);
        YGHospital picked = (YGHospital) hospitals.getAdapter().getItem(1);
        assertEquals(picked.name, hospital.getText().toString());

        // at most 100,000.00 yuan, said in words; the limit itself is taken
        EditText money = (EditText) pay.findViewById(R.id.et_money);
        money.setText("123456.78");
        pay.findViewById(R.id.btn_confirm).performClick();
        assertTrue(ShadowToast.showedToast("金额最多为100,000.00元"));
        money.setText("100000");
        pay.findViewById(R.id.btn_confirm).performClick();
        waitFor(pay::isFinishing);
        Intent list = null;
        Intent methods = null;
        for (Intent started; (started = shadowOf(pay).getNextStartedActivity()) != null; ) {
            if (SelectPaymentMethodActivity.class.getName().equals(started.getComponent().getClassName())) {
                methods = started;
            } else if (MultiAppointmentsActivity.class.getName().equals(started.getComponent().getClassName())) {
                list = started;
            }
        }
        SelectPaymentMethodActivity select = Robolectric.buildActivity(SelectPaymentMethodActivity.class, methods).setup().get();
        String orderId = ((PayEntity) methods.getParcelableExtra("pay_entity_key")).commodityId;

        // paid: the order's detail and the list of scan orders show it paid, to the hospital picked
        Pingpp.setTestResult("success");
        // a moment later: a second tap on a confirm button within a second is dropped
        Thread.sleep(1000);
        select.findViewById(R.id.ll_payment_method_we_chat).performClick();
        select.findViewById(R.id.btn_confirm).performClick();
        waitFor(select::isFinishing);
        CustomPayDetailActivity detail = Robolectric.buildActivity(CustomPayDetailActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        final TextView state = (TextView) detail.findViewById(R.id.tv_custom_state);
        waitFor(() -> "已支付".equals(state.getText().toString()));
        assertEquals(orderId, ((TextView) detail.findViewById(R.id.tv_custom_pay_detail_id)).getText().toString());
        MultiAppointmentsActivity orders = Robolectric.buildActivity(MultiAppointmentsActivity.class, list).setup().get();
        final ListView rows = (ListView) BookNowTest.find(orders.getSupportFragmentManager().getFragments(), CustomPayListFragment.class).getView().findViewById(R.id.lv_data);
        View row = firstRowWith(rows, R.id.tv_custom_state);
        assertEquals("已支付", ((TextView) row.findViewById(R.id.tv_custom_state)).getText().toString());
        assertEquals(picked.name, ((TextView) row.findViewById(R.id.tv_custom_pay_title)).getText().toString());
    }
}
