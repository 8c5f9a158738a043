package cn.valmevex.mydoctor.activity;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.application.ValmevexApplication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** B10: Me → settings → log out, after the confirm dialog. */
public class SystemSettingActivityTest extends UserTestCase {

    @Test
    public void logOutClearsTheSessionAfterConfirming() throws Exception {
        quickLogin("13700137100");
        assertNotNull(ValmevexApplication.getInstance().getCurrentUser());

        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class,
                new Intent(app, SystemSettingActivity.class)).setup().get();
        settings.findViewById(R.id.login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_true).performClick();
        waitFor(settings::isFinishing);

        assertNull(ValmevexApplication.getInstance().getCurrentUser());
        assertNotNull(server.state().lastRequest("/youzan/logout"));
    }
}
