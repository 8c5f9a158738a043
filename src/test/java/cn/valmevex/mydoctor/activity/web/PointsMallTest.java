package cn.valmevex.mydoctor.activity.web;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** K3 the points mall from Me, on the address the backend signs for the user. */
public class PointsMallTest extends UserTestCase {

    @Test
    public void thePointsMallOpensForASignedInUser() throws Exception {
        quickLogin("13700137300");
        server.state().userByPhone("13700137300").score = 120;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_me).performClick();
        waitFor(() -> main.findViewById(R.id.ll_integral_shop) != null);
        main.findViewById(R.id.ll_integral_shop).performClick();
        // the Me tab may ask for permissions first
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            started[0] = next != null && next.getComponent() != null ? next : started[0];
            return started[0] != null;
        });

        Intent mall = started[0];
        assertEquals(DuiBarActivity.class.getName(), mall.getComponent().getClassName());
        String shortId = server.state().userByPhone("13700137300").shortId;
        assertEquals(server.address() + "/files/partner/duiba?user=" + shortId + "&credits=120", mall.getStringExtra("url"));
        DuiBarActivity page = Robolectric.buildActivity(DuiBarActivity.class, mall).setup().get();
        assertEquals(mall.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
