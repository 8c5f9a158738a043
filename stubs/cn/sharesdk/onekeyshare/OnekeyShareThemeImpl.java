// Stand-in for the one-key share theme base (not served): holds what OnekeyShare was given and ends a share.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public abstract class OnekeyShareThemeImpl {
    protected HashMap<String, Object> params;
    protected ArrayList<CustomerLogo> customerLogos;
    protected ShareContentCustomizeCallback customizeCallback;
    protected OneKeyShareResultListener resultListener;

    public ArrayList<CustomerLogo> getCustomerLogos() {
        return customerLogos;
    }

    /**
     * The share to one platform: the content callback sees the params as the SDK hands them on,
     * then the share ends as cancelled, since no platform client is reachable here.
     */
    public void share(Platform platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText((String) params.get("text"));
        sp.setImageUrl((String) params.get("imageUrl"));
        sp.setUrl((String) params.get("url"));
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, sp);
        }
        if (resultListener != null) {
            resultListener.shareCancel(platform);
        }
    }
}
