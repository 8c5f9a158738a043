// Stand-in for the platform-choice page of the one-key share classic theme (not served): its content
// comes from the FillPlatformPage hook, over the platforms and the custom entries.
package cn.sharesdk.onekeyshare.themes.classic;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.mob.tools.FakeActivity;

import java.util.ArrayList;
import java.util.Collections;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

public class PlatformPage extends FakeActivity {
    protected final OnekeyShareThemeImpl impl;
    protected final FillPlatformPage fillPage;

    public PlatformPage(OnekeyShareThemeImpl impl, FillPlatformPage fillPage) {
        this.impl = impl;
        this.fillPage = fillPage;
    }

    @Override
    public void onCreate() {
        ArrayList<Object> objList = new ArrayList<>();
        Collections.addAll(objList, (Object[]) ShareSDK.getPlatformList());
        objList.addAll(impl.getCustomerLogos());
        activity.setContentView(fillPage.fillPlatformPage(activity, objList, this));
    }

    public void requestPortraitOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> objList) {
        return new PlatformPageAdapter(this, objList);
    }

    public void performCustomLogoClick(View view, CustomerLogo logo) {
        finish();
        if (logo != null && logo.listener != null) {
            logo.listener.onClick(view);
        }
    }

    public void showEditPage(Platform platform) {
        finish();
        impl.share(platform);
    }
}
