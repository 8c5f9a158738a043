package cn.valmevex.mydoctor.activity.hospital;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddressLocationActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** C5: a hospital's detail. */
public class HospitalDetailActivityTest extends UserTestCase {

    /** The text of the notice toast under the navigation bar, once shown. */
    private TextView onlineToast() {
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (toast.getView() != null && toast.getView().findViewById(R.id.tv_toast) != null) {
                return (TextView) toast.getView().findViewById(R.id.tv_toast);
            }
        }
        return null;
    }

    /** An online hospital's detail says it books online; its address opens the hospital's map. */
    @Test
    public void anOnlineHospitalSaysSoAndItsAddressOpensTheMap() throws Exception {
        chooseCity("@RB9bg");
        HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
                new Intent(app, HospitalDetailActivity.class).putExtra("id", "hos-minghu")).setup().get();
        waitFor(() -> onlineToast() != null);
        assertEquals(detail.getString(R.string.i_hospital_top_toast_online), onlineToast().getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the row to tap shows the address
        View address = detail.findViewById(R.id.ll_hospital_address);
        assertEquals("上海市示例区明湖路20号", ((TextView) address.findViewById(R.id.tv_hospital_address)).getText().toString());
        address.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddressLocationActivity.class.getName(), next.getComponent().getClassName());
        AddressLocationActivity map = Robolectric.buildActivity(AddressLocationActivity.class, next).setup().get();
        // the marker over the hospital names it
        assertEquals("上海市示例区明湖路20号", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
    }

    /**
     * The two hospitals of the home tab, each opened as its row opens it, show the plans that cover
     * them; 青岚 shows its package, which opens.
     */
    @Test
    public void aHospitalOpenedFromTheHomeTabShowsItsInsurancePlans() throws Exception {
        chooseCity("@VBwzZ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout hospitals = (LinearLayout) main.findViewById(R.id.hospitals_ll);
        waitFor(() -> hospitals.getChildCount() > 1);
        // the plans without a hospital list cover both; 青禾示例门诊险 names 青岚 but not 松涛
        String[][] expected = {{"hos-qinglan", "3", "青禾示例门诊险", "示例基础体检套餐"}, {"hos-songtao", "2", "青禾示例住院险", null}};
        for (int i = 0; i < 2; i++) {
            hospitals.getChildAt(i).findViewById(R.id.home_hospital_ll).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            final HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class, intent).setup().get();
            waitFor(() -> detail.findViewById(R.id.ll_insurance_plans) != null
                    && ((LinearLayout) detail.findViewById(R.id.ll_insurance_plans)).getChildCount() > 0);
            LinearLayout plans = (LinearLayout) detail.findViewById(R.id.ll_insurance_plans);
            assertEquals(expected[i][0], intent.getStringExtra("id"));
            assertEquals(Integer.parseInt(expected[i][1]), plans.getChildCount());
            assertEquals(expected[i][2], ((TextView) plans.getChildAt(0).findViewById(R.id.tv_insurance_name)).getText().toString());
            // asked whether it is starred before anyone signed in, it is not told the sign-in timed out
            assertFalse(ShadowToast.showedToast(app.getString(R.string.login_time_out)));
            if (expected[i][3] != null) {
                final LinearLayout packages = (LinearLayout) detail.findViewById(R.id.ll_commodities);
                waitFor(() -> packages.getChildCount() > 0);
                assertEquals(expected[i][3], ((TextView) packages.getChildAt(0).findViewById(R.id.tv_commodity_name)).getText().toString());
                assertEquals("会员专享价", ((TextView) packages.getChildAt(0).findViewById(R.id.tv_yh_desc)).getText().toString());
                packages.getChildAt(0).performClick();
                Intent opened = shadowOf(detail).getNextStartedActivity();
                assertEquals(CommodityDetailActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("commodity-1", opened.getStringExtra("id"));
            }
        }
    }

    /** C5: the first comment on a hospital that had none shows in its detail once it is posted. */
    @Test
    public void aHospitalsFirstCommentShowsInItsDetail() throws Exception {
        quickLogin("13800138092");
        server.state().hospitals.get(3).addProperty("starCount", 0);
        final HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
                new Intent(app, HospitalDetailActivity.class).putExtra("id", "hos-chengchuan")).setup().get();
        waitFor(() -> detail.findViewById(R.id.ll_comments) != null);
        final LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_comments);
        assertEquals(View.GONE, comments.getVisibility());
        detail.findViewById(R.id.ll_phone_counseling).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb_comment_star)).setRating(5);
        dialog.findViewById(R.id.btn_true).performClick();
        waitFor(() -> comments.getChildCount() > 0);
        assertEquals(View.VISIBLE, comments.getVisibility());
    }
}
