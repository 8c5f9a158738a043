package cn.valmevex.mydoctor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.service.DownLoadService;
import cn.valmevex.mydoctor.utils.ActivityHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Me → settings: log out (B10), the update check (M1). */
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

    @Test
    public void aForcedUpdateDownloadsThePackageAndOpensItsInstall() throws Exception {
        JsonObject version = server.state().statics.getAsJsonObject("androidVersion");
        version.addProperty("build", 1000);
        version.addProperty("updateMode", "FORCE");
        // the host binds the app to its download service, and hands it the start intent, as
        // Android would
        DownLoadService download = Robolectric.buildService(DownLoadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class), download.onBind(null));

        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class,
                new Intent(app, SystemSettingActivity.class)).setup().get();
        settings.findViewById(R.id.version_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_app_update_now) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.findViewById(R.id.btn_app_update_not_now).getVisibility());

        update.findViewById(R.id.btn_app_update_now).performClick();
        download.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(ActivityHelper.getDownloadDir(), "1_0_01000.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("placeholder.txt", zip.getNextEntry().getName());
        }
    }
}
