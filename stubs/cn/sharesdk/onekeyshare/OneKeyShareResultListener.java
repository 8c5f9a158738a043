// Stand-in for the one-key share result listener (not served).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface OneKeyShareResultListener {
    void shareSuccess(Platform platform);

    void shareFail(Platform platform);

    void shareCancel(Platform platform);
}
