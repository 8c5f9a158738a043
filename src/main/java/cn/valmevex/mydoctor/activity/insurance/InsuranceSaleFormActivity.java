/*
 * Hosts a web form inside the shared browser screen. createArguments builds a Bundle whose "url"
 * is the base URL followed by the request's query string, plus a "title". start sends that Bundle
 * either to this screen or, for a logged-out user, to the login screen with this screen's action
 * as the follow-up target. Before each page load, the current user's token is appended to the URL.
 * A native link whose host is insOrder opens the order list, or the login screen when no user can
 * be loaded.
 */
package cn.valmevex.mydoctor.activity.insurance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.web.BaseBrowserActivity;
import cn.valmevex.mydoctor.framework.RequestParams;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class InsuranceSaleFormActivity extends BaseBrowserActivity {

    public static Bundle createArguments(RequestParams requestParams, String baseUrl, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("url", baseUrl + requestParams.toQueryString());
        arguments.putString("title", title);
        return arguments;
    }

    public static void start(Context context, Bundle arguments) {
        Intent intent = new Intent();
        // When no user is logged in, the login screen is started instead and carries this screen's
        // action under target_intent_action_key; either way the same arguments are attached.
        if (isUserLoggedIn()) {
            intent.setAction("cn.valmevex.mydoctor.intent.action.other.InsuranceSaleForm");
        } else {
            intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
            intent.putExtra("target_intent_action_key", "cn.valmevex.mydoctor.intent.action.other.InsuranceSaleForm");
        }
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    @Override
    protected void loadUrlWithHeaders(WebView view, String url) {
        // The token is added only when the URL is non-empty, contains no "token" text anywhere and
        // a user can be loaded. Example with token T: page?id=3 becomes page?id=3&token=T, and
        // page becomes page?token=T.
        if (!StringUtils2.isNullOrEmpty(url) && !url.contains("token") && loadCurrentUser()) {
            if (url.contains("?")) {
                url = url + "&token=" + currentUser.token;
            } else {
                url = url + "?token=" + currentUser.token;
            }
        }
        super.loadUrlWithHeaders(view, url);
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void onNativeAction(Uri uri) {
        // Only the host is checked, so any other host is ignored with no effect.
        if (uri.getHost().equals("insOrder")) {
            openOrderList();
        }
    }

    protected void openOrderList() {
        if (loadCurrentUser()) {
            navigateTo(InsuranceSaleOrderListActivity.class);
        } else {
            navigateTo(LoginActivity.class);
        }
    }
}
