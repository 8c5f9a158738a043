package cn.valmevex.mydoctor.activity.web2;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.valmevex.mydoctor.activity.user.LoginActivity;

/**
 * Lets page JavaScript open LoginActivity. login() sets loggedIn when the screen is opened, not
 * when a login succeeds, and the host can read the flag or reset it through the getter and setter.
 */
public class LoginJsBridge extends JsBridgeBase {

    private Activity activity;

    private boolean loggedIn;

    public LoginJsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void login() {
        loggedIn = true;

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        this.loggedIn = isLoggedIn;
    }
}
