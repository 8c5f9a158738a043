// Stand-in for ShareSDK's one-key share dialog (not served): show() opens the app's platform page
// (ValmeVexPagePort); a platform tapped there reports cancel, since sharing is not available.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.onekeyshare.themes.classic.valmevex.ValmeVexPagePort;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private final ArrayList<CustomerLogo> customerLogos = new ArrayList<>();
    private ShareContentCustomizeCallback customizeCallback;
    private OneKeyShareResultListener resultListener;

    public void disableSSOWhenAuthorize() { params.put("disableSSO", true); }
    public void setTitle(String title) { params.put("title", title); }
    public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
    public void setText(String text) { params.put("text", text); }
    public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
    public void setImagePath(String imagePath) { params.put("imagePath", imagePath); }
    public void setUrl(String url) { params.put("url", url); }
    public void setComment(String comment) { params.put("comment", comment); }
    public void setSite(String site) { params.put("site", site); }
    public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }
    public void setSilent(boolean silent) { params.put("silent", silent); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        CustomerLogo customerLogo = new CustomerLogo();
        customerLogo.logo = logo;
        customerLogo.label = label;
        customerLogo.listener = listener;
        customerLogos.add(customerLogo);
    }

    public void setOneKeyShareResultListener(OneKeyShareResultListener listener) {
        this.resultListener = listener;
    }

    public void show(Context context) {
        OnekeyShareThemeImpl impl = new OnekeyShareThemeImpl() {
        };
        impl.params = params;
        impl.customerLogos = customerLogos;
        impl.customizeCallback = customizeCallback;
        impl.resultListener = resultListener;
        new ValmeVexPagePort(impl).show(context, null);
    }
}
