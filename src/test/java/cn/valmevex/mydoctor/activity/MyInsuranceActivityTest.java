package cn.valmevex.mydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PostRequest;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.view.buiness.ValidateInsurancesEditView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyInsuranceActivityTest extends UserTestCase {

    /** F5: the user's two insurance items, added as the add-insurance screen adds them, are listed on my insurance. */
    @Test
    public void myInsuranceListsTheSignedInUsersItems() throws Exception {
        quickLogin("13800000041");
        for (String plan : new String[] {"plan-qh-basic", "plan-qh-plus"}) {
            Map<String, Object> data = new HashMap<>();
            data.put("plan", plan);
            new PostRequest("/app.myInsuranceItemInsert", new RequestParams(), data, new CustomHttpResponseListener<YGInsuranceItem>() {
                @Override
                public void onSuccess(YGInsuranceItem item) {
                }
            });
        }
        waitFor(() -> server.state().userByPhone("13800000041").insuranceItems.size() == 2);

        MyInsuranceActivity screen = Robolectric.buildActivity(MyInsuranceActivity.class,
                new Intent(app, MyInsuranceActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_data);
        final List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof YGInsuranceItem) {
                    names.add(((YGInsuranceItem) list.getAdapter().getItem(i)).name);
                }
            }
            return names.size() == 2;
        });
        // added at once, the two may arrive in either order
        Collections.sort(names);
        assertEquals(Arrays.asList("青禾示例住院险", "青禾示例门诊险"), names);
    }

    /** A status view bound to an invalid item and then reused for a reviewing one no longer reads invalid. */
    @Test
    public void aReusedStatusViewShowsAReviewingItemAsNotInvalid() {
        ValidateInsurancesEditView view = new ValidateInsurancesEditView(app);
        YGInsuranceItem invalid = new YGInsuranceItem();
        invalid.status = "invalid";
        view.bind(null, invalid, null);
        YGInsuranceItem reviewing = new YGInsuranceItem();
        reviewing.status = "reviewing";
        view.bind(null, reviewing, null);
        TextView label = (TextView) view.findViewById(R.id.tv_verify);
        assertNotEquals(app.getString(R.string.insurance_invalid), label.getText().toString());
        assertNotEquals(app.getResources().getColor(R.color.red), label.getCurrentTextColor());
    }

    /** Adds the signed-in user's items on these plans as the add-insurance screen adds them, and opens my insurance once they are listed. */
    private MyInsuranceActivity openWithItems(String phone, String... plans) throws Exception {
        for (String plan : plans) {
            Map<String, Object> data = new HashMap<>();
            data.put("plan", plan);
            new PostRequest("/app.myInsuranceItemInsert", new RequestParams(), data, new CustomHttpResponseListener<YGInsuranceItem>() {
                @Override
                public void onSuccess(YGInsuranceItem item) {
                }
            });
        }
        waitFor(() -> server.state().userByPhone(phone).insuranceItems.size() == plans.length);
        MyInsuranceActivity screen = Robolectric.buildActivity(MyInsuranceActivity.class,
                new Intent(app, MyInsuranceActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_data);
        waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.tv_verify) != null);
        return screen;
    }

    /** Scrolling an insurance row to the top shows the section card that follows it. */
    @Test
    public void scrollingAnInsuranceToTheTopShowsTheSectionCard() throws Exception {
        quickLogin("13800000043");
        MyInsuranceActivity screen = openWithItems("13800000043", "plan-qh-basic", "plan-qh-plus");
        ((ListView) screen.findViewById(R.id.lv_data)).setSelection(1);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.section_card_rl).getVisibility());
    }

    /** Deleting the one insurance, chosen for booking, clears that choice. */
    @Test
    public void deletingTheOnlyInsuranceWhenSelectedClearsTheSelectedInsurance() throws Exception {
        quickLogin("13800000044");
        MyInsuranceActivity screen = openWithItems("13800000044", "plan-qh-basic");
        InsurancePrefs.saveInsurance(app, server.state().userByPhone("13800000044").insuranceItems.get(0).get("id").getAsString(), "青禾示例门诊险");
        ((ListView) screen.findViewById(R.id.lv_data)).getChildAt(1).findViewById(R.id.tv_verify).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        waitFor(() -> server.state().userByPhone("13800000044").insuranceItems.isEmpty());
        // The server drops the item before its answer reaches the screen, so the choice is waited for.
        waitFor(() -> "".equals(InsurancePrefs.getPaymentValue(app, "select_insurance_id")));
    }

    /** Offline, a reload after adding an insurance drops the load-more row; scrolling the last insurance to the top then shows the section card. */
    @Test
    public void scrollingTheLastRowToTheTopAfterAnOfflineReloadShowsTheSectionCard() throws Exception {
        quickLogin("13800000045");
        MyInsuranceActivity screen = openWithItems("13800000045", "plan-qh-basic");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.findViewById(R.id.right_ll).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.setSelection(1);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.section_card_rl).getVisibility());
    }
}
