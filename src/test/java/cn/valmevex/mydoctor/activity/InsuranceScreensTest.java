package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.fragment.InsureDetailHospitalFragment;
import cn.valmevex.mydoctor.fragment.InsureDetailPriceFragment;
import cn.valmevex.mydoctor.fragment.InsureMoreHospitalFragment;
import cn.valmevex.mydoctor.fragment.MyInsurancesFragment;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PostRequest;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGInsuranceItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** F2 plan detail, F5 my insurance, F6 the hospitals a policy covers, F4 the insurance card. */
public class InsuranceScreensTest extends UserTestCase {

    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void planDetailShowsItsPricesAndCoveredHospitalsOnceThePlanArrives() throws Exception {
        chooseCity("@VBwzZ");
        InsureDetailActivity detail = Robolectric.buildActivity(InsureDetailActivity.class,
                new Intent(app, InsureDetailActivity.class).putExtra("id", "plan-qh-basic")).setup().get();
        waitFor(() -> fragment(detail, InsureDetailPriceFragment.class) != null
                && fragment(detail, InsureDetailPriceFragment.class).getView() != null);

        ListView prices = (ListView) fragment(detail, InsureDetailPriceFragment.class).getView().findViewById(R.id.list_view);
        // the age bands' prices, and the plan's note under them
        assertTrue(prices.getAdapter().getCount() > prices.getFooterViewsCount());
        TextView note = (TextView) prices.findViewById(R.id.insure_detail_price_tv);
        assertTrue(note.getText().toString().endsWith("虚构的示例保险计划"));
        View hospitals = fragment(detail, InsureDetailHospitalFragment.class).getView();
        assertEquals("当前城市：北京", ((TextView) hospitals.findViewById(R.id.current_city_tv)).getText().toString());
        // the plan's covered hospital of Beijing, its row filled; then Shanghai's, once picked
        ListView covered = (ListView) hospitals.findViewById(R.id.list_view);
        waitFor(() -> covered.getChildCount() == 1);
        assertEquals("青岚示例综合医院", ((TextView) covered.getChildAt(0).findViewById(R.id.tv_hospital_name)).getText().toString());
        assertEquals("4.5", ((TextView) covered.getChildAt(0).findViewById(R.id.tv_hospital_score)).getText().toString());
        assertEquals(View.GONE, hospitals.findViewById(R.id.empty_layout).getVisibility());
        waitFor(() -> hospitals.findViewById(R.id.checkout_city_tv).hasOnClickListeners());
        hospitals.findViewById(R.id.checkout_city_tv).performClick();
        ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_city_list);
        for (int i = 0; i < cities.getCount(); i++) {
            if ("上海".equals(((YGCity) cities.getItemAtPosition(i)).name)) {
                cities.performItemClick(null, i, i);
            }
        }
        TextView city = (TextView) hospitals.findViewById(R.id.current_city_tv);
        waitFor(() -> "当前城市：上海".equals(city.getText().toString()) && covered.getChildCount() == 1
                && "明湖示例医院".equals(((TextView) covered.getChildAt(0).findViewById(R.id.tv_hospital_name)).getText().toString()));
    }

    @Test
    public void myInsuranceListsThePolicyWhoseCoveredHospitalsOpen() throws Exception {
        chooseCity("@VBwzZ");
        quickLogin("13700137300");
        Map<String, Object> plan = new HashMap<>();
        plan.put("plan", "plan-qh-basic");
        final YGInsuranceItem[] added = new YGInsuranceItem[1];
        new PostRequest("/app.myInsuranceItemInsert", new RequestParams(), plan, new CustomHttpResponseListener<YGInsuranceItem>() {
            @Override
            public void onSuccess(YGInsuranceItem item) {
                added[0] = item;
            }
        });
        waitFor(() -> added[0] != null);

        MyInsuranceActivity mine = Robolectric.buildActivity(MyInsuranceActivity.class,
                new Intent(app, MyInsuranceActivity.class)).setup().get();
        waitFor(() -> server.state().lastRequest("/app.myInsuranceItem") != null);
        assertTrue(fragment(mine, MyInsurancesFragment.class).getView().getParent()
                == mine.findViewById(R.id.fragment_container_ll));

        InsureMoreHospital covered = Robolectric.buildActivity(InsureMoreHospital.class,
                new Intent(app, InsureMoreHospital.class).putExtra("extra_ITEM_id", added[0].id)).setup().get();
        waitFor(() -> fragment(covered, InsureMoreHospitalFragment.class) != null
                && fragment(covered, InsureMoreHospitalFragment.class).getView() != null);
        View tab = fragment(covered, InsureMoreHospitalFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        View empty = tab.findViewById(R.id.empty_layout);
        assertTrue(list.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theInsuranceCardAsksForTheBirthdayBeforeSending() throws Exception {
        quickLogin("13700137301");
        AddInsuranceCardActivity card = Robolectric.buildActivity(AddInsuranceCardActivity.class,
                new Intent(app, AddInsuranceCardActivity.class)).setup().get();
        ((EditText) card.findViewById(R.id.insurance_phone_edt)).setText("13700137301");
        card.findViewById(R.id.update_photo_button).performClick();

        TextView warning = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content);
        assertEquals(card.getString(R.string.insure_apply_birthday), warning.getText().toString());
        assertNull(server.state().lastRequest("/app.myInsuranceItemRenewal"));
    }

    @Test
    public void aDecimalSelfPaidPercentIsKeptWhenTheFieldIsLeft() throws Exception {
        YGHospital hospital = new YGHospital();
        hospital.id = "h-1";
        hospital.name = "青岚示例综合医院";
        hospital.percent = 0.7f;
        EditHospitalPercentActivity.pendingHospitals = new ArrayList<>(Arrays.asList(hospital));
        EditHospitalPercentActivity edit = Robolectric.buildActivity(EditHospitalPercentActivity.class,
                new Intent(app, EditHospitalPercentActivity.class).putExtra("id", "item-1")).setup().get();
        EditText percent = (EditText) firstRowWith((ListView) edit.findViewById(R.id.list_view), R.id.hospital_percent)
                .findViewById(R.id.hospital_percent);
        percent.requestFocus();
        percent.setText("12.5");
        navigationBar(edit).getRightLabel().performClick();

        assertEquals("12.5", percent.getText().toString());
        assertEquals(0.875f, hospital.percent, 0.0001f);
    }
}
