/*
 * Loads an ad page through a login-aware script bridge named "duiba_app". It adds the user's token
 * to matching URLs. On resume after a login through the bridge, it reloads the page with the
 * token.
 */
package cn.valmevex.mydoctor.activity.web;

import android.webkit.WebView;

import cn.valmevex.mydoctor.activity.web2.JsBridgeBase;
import cn.valmevex.mydoctor.activity.web2.LoginJsBridge;
import cn.valmevex.mydoctor.config.ApiUrls;

/**
 * 兑吧广告页
 */
public class DuiBaAdvertiseActivity extends BaseBrowserActivity {

    public LoginJsBridge jsBridge = new LoginJsBridge(this);
    @Override
    protected JsBridgeBase getJavaScript() {
        return jsBridge;
    }

    @Override
    protected String getJavaScriptName() {
        return "duiba_app";
    }

    @Override
    protected void initContent() {

    }


    @Override
    protected void loadUrlWithHeaders(WebView view, String url) {
        url = appendToken(url);
        super.loadUrlWithHeaders(webView, url);
    }

    protected String appendToken(String url) {
        // Appends only when a user loads, no "token" text is present and the URL contains
        // ApiUrls.nativeUrl, so "…/p?id=1" becomes "…/p?id=1&token=abc".
        if (loadCurrentUser() && !url.contains("token") && url.contains(ApiUrls.nativeUrl)) {
            url = url + (url.contains("?") ? "&" : "?") + "token=" + currentUser.token;
        }
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (jsBridge.getLoggedIn()){
            if (loadCurrentUser()){
                // loadUrlWithHeaders calls appendToken again, but that second call adds nothing
                // because the URL now contains "token".
                String url = appendToken(this.url);
                webView.clearHistory();
                loadUrlWithHeaders(webView, url);
            } else {
                // With no user to load, the bridge flag is reset so later resumes skip the reload.
                jsBridge.setLoggedIn(false);
            }
        }
    }
}
