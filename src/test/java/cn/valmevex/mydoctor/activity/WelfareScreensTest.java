package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.search.SearchWelfareActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.fragment.RedeemsExpiredFragment;
import cn.valmevex.mydoctor.fragment.WelfareFragment;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 coupons on the welfare tab, I1 the coupon list from Me or a message, J2 welfare search. */
public class WelfareScreensTest extends UserTestCase {

    /** A new member card brings the seed's two coupons. */
    private void signInWithACard(String phone) throws Exception {
        quickLogin(phone);
        ApplyCardActivity apply = Robolectric.buildActivity(ApplyCardActivity.class).setup().get();
        ((EditText) apply.findViewById(R.id.real_name_et)).setText("张三");
        ((TextView) apply.findViewById(R.id.birthday_tv)).setText("1990-01-01");
        apply.findViewById(R.id.commit_btn).performClick();
        waitFor(apply::isFinishing);
    }

    private static List<String> shown(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void theCouponListShowsTheUsersCouponsAndOpensOne() throws Exception {
        signInWithACard("13700137200");
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, new Intent(app, CouponActivity.class)).setup().get();
        final ListView list = (ListView) coupons.findViewById(R.id.lv_data);
        waitFor(() -> shown(list, R.id.redeem_title_tv).size() == 2);
        assertEquals(Arrays.asList("会员见面礼：挂号立减券（示例）", "示例眼科诊所 验光八折券"), shown(list, R.id.redeem_title_tv));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(coupons).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.address() + "/files/rd-welcome.html", page.getStringExtra("url"));
        waitFor(() -> list.getChildAt(0).findViewById(R.id.iv_is_new).getVisibility() == View.GONE);
    }

    @Test
    public void theWelfareCouponTabShowsTitlesAndDatesAndOpensOne() throws Exception {
        signInWithACard("13700137201");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_welfare).performClick();
        waitFor(() -> pager(main) != null && pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == 3);
        pager(main).setCurrentItem(2);
        waitFor(() -> couponPage(main) != null);
        final ListView rows = (ListView) couponPage(main).getView().findViewById(R.id.lv_data);
        waitFor(() -> shown(rows, R.id.redeem_title_tv).size() == 2);
        assertEquals("示例眼科诊所 验光八折券", shown(rows, R.id.redeem_title_tv).get(1));
        assertTrue(shown(rows, R.id.expires_tv).get(1), shown(rows, R.id.expires_tv).get(1).matches(".*\\d{4}\\.\\d{2}\\.\\d{2}~\\d{4}\\.\\d{2}\\.\\d{2}.*"));

        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("htmlBody").contains("验光享八折"));
    }

    @Test
    public void theWelfareReloadButtonLoadsTheCategoriesThatFailedBefore() throws Exception {
        int port = server.port();
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_welfare).performClick();
        waitFor(() -> pager(main) != null && main.findViewById(R.id.btn_refresh_welfare) != null
                && main.findViewById(R.id.btn_refresh_welfare).isShown());
        server = BackendServer.start(port);
        main.findViewById(R.id.btn_refresh_welfare).performClick();
        waitFor(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == 3);
        assertTrue(pager(main).isShown());
    }

    private static ViewPager pager(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof WelfareFragment && tab.getView() != null) {
                return (ViewPager) tab.getView().findViewById(R.id.vp_data);
            }
        }
        return null;
    }

    private static Fragment couponPage(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof RedeemsExpiredFragment && page.getView() != null) {
                    return page;
                }
            }
        }
        return null;
    }

    @Test
    public void searchingOneWordThenAnotherShowsEachResult() throws Exception {
        YGCity city = CityManager.createBeijing();
        city.id = "@VBwzZ";
        CityManager.getInstance().setSelectedCity(city);
        SearchWelfareActivity search = Robolectric.buildActivity(SearchWelfareActivity.class).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.search_key_edt);
        for (String[] expected : new String[][] {{"眼科", "示例眼科诊所 验光八折"}, {"口腔", "示例口腔门诊 洁牙优惠"}}) {
            keyword.setText(expected[0]);
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> search.findViewById(R.id.lv_data) != null
                    && shown((ListView) search.findViewById(R.id.lv_data), R.id.tv_welfare_name).contains(expected[1]));
            assertEquals(1, shown((ListView) search.findViewById(R.id.lv_data), R.id.tv_welfare_name).size());
        }
    }
}
