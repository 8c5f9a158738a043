package cn.valmevex.mydoctor.activity.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mob.tools.MobUIShell;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

public class ShareDoctorTest extends UserTestCase {

    @Test
    public void sharingADoctorShowsTheSharePageAndATappedPlatformEndsAsCancelled() throws Exception {
        YGCity city = CityManager.createBeijing();
        city.id = "@RB9bg";
        CityManager.getInstance().setSelectedCity(city);
        quickLogin("13900001234");

        DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class,
                new Intent(app, DoctorDetailActivity.class).putExtra("id", "doc-lin")).setup().get();
        // the doctor is in once the screen asks whether it is a favourite
        waitFor(() -> server.state().lastRequest("/favorites") != null);
        detail.findViewById(R.id.right_2_ll).performClick();

        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(MobUIShell.class.getName(), page.getComponent().getClassName());
        MobUIShell shell = Robolectric.buildActivity(MobUIShell.class, page).setup().get();
        GridView platforms = (GridView) shell.findViewById(R.id.gv_share_info);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            View item = platforms.getAdapter().getView(i, null, platforms);
            labels.add(((TextView) item.findViewById(R.id.tv_logo)).getText().toString());
        }
        assertEquals(Arrays.asList("微信好友", "QQ", "新浪微博", "复制链接"), labels);

        // a share that succeeded would complete the "share a doctor" mission
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        waitFor(shell::isFinishing);
        assertTrue(!detail.isFinishing());
        Thread.sleep(500);
        assertNull(server.state().lastRequest("/missions/share_doctor"));
    }
}
