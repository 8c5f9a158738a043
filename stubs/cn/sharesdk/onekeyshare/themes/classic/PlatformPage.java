// Stand-in for the platform-choice page of the one-key share classic theme (not served): never shown, since sharing reports cancel.
package cn.sharesdk.onekeyshare.themes.classic;

import android.view.View;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

public class PlatformPage {
    protected final OnekeyShareThemeImpl impl;
    protected final FillPlatformPage fillPage;

    public PlatformPage(OnekeyShareThemeImpl impl, FillPlatformPage fillPage) {
        this.impl = impl;
        this.fillPage = fillPage;
    }

    public void onCreate() {
    }

    public void requestPortraitOrientation() {
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> objList) {
        return new PlatformPageAdapter(this, objList);
    }

    public void performCustomLogoClick(View view, CustomerLogo logo) {
        if (logo != null && logo.listener != null) {
            logo.listener.onClick(view);
        }
    }

    public void showEditPage(Platform platform) {
    }
}
