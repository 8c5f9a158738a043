/*
 * Shows a shop web page in a YouzanBrowser and connects its login and share events to the app's
 * own account and share features. initData sets up the views, builds a YouZanLoginHelper with a
 * token callback and a logout callback, and subscribes to the browser's auth and share events;
 * initListeners then loads the page named by the intent. Login info returned by the helper goes to
 * syncToken, which passes the token and cookie to the browser. Link clicks go through
 * BrowserWebViewClient into openUrl, which sends tel and mailto links out of the browser and loads
 * the rest in place. Back navigation steps back through page history before it closes the
 * activity.
 */
package cn.valmevex.mydoctor.activity.youzan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.utils.analytics.YouZanLoginHelper;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.UrlHelper;

public class YouZanBrowserActivity extends BaseActivity {
    YouzanBrowser browser;
    ProgressBar   progressBar;
    String        homeUrl;
    private YouZanLoginHelper.TokenCallback  tokenCallback;
    private YouZanLoginHelper.LogoutCallback logoutCallback;
    private YouZanLoginHelper loginManager;

    /**
     * Counts login-info callbacks for the burst check in tokenCallback; the logout callback resets
     * it to zero.
     */
    private int  loginInfoCount = 0;
    /**
     * Zero means no callback has been timed yet; the logout callback and the first login-info
     * callback both set it to the current time.
     */
    private long countStartTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.a_you_zan;
    }

    @Override
    protected void initViews() {
        navigationBar.hideLeftLayout();
        navigationBar.setLeftIcon(R.drawable.a_base_browser_close_gray);
        navigationBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouZanBrowserActivity.this.finish();
            }
        });
        navigationBar.setTitleRes(R.string.nav_title_you_zan);
        navigationBar.showShareButton();
        // Asks the browser to share the current page; the dialog for a share event is built by the
        // AbsShareEvent subscriber further down.
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browser.sharePage();
            }
        });
    }

    @Override
    protected void initData() {
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        browser = (YouzanBrowser) findViewById(R.id.web_view);

        tokenCallback = new YouZanLoginHelper.TokenCallback() {
            @Override
            public void onLoginInfo(String token, String cookieKey, String cookieValue) {
                syncToken(token, cookieKey, cookieValue);
                loginInfoCount++;
                // The first login-info callback stamps countStartTime. After that, a logout is
                // requested once 15 callbacks have arrived within 1000 ms of that stamp. Each
                // callback still syncs the token first.
                if (countStartTime > 0) {
                    if (System.currentTimeMillis() - countStartTime < 1000) {
                        if (loginInfoCount >= 15) {
                            if (loginManager != null) {
                                loginManager.requestLogout();
                            }
                        }
                    }
                } else {
                    countStartTime = System.currentTimeMillis();
                }
            }
        };
        logoutCallback = new YouZanLoginHelper.LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                YouzanSDK.userLogout(YouZanBrowserActivity.this.context);
                // Setting the start time to now, rather than to zero, means the next callbacks are
                // checked against the logout moment. For example, 15 more login-info callbacks
                // within 1000 ms of this logout would request another logout.
                countStartTime = System.currentTimeMillis();
                loginInfoCount = 0;
            }

            @Override
            public void onLogoutFailure() {

            }
        };
        loginManager = new YouZanLoginHelper(tokenCallback, logoutCallback);
        // When isLogin is true and loadCurrentUser succeeds, the helper is asked for login info,
        // which comes back through tokenCallback. With no user, the login screen opens with
        // request code 256, which onActivityResult handles. When isLogin is false, only an access
        // token is requested.
        browser.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean isLogin) {
                if (loginManager != null) {
                    if (isLogin) {
                        if (loadCurrentUser()) {
                            loginManager.requestLoginInfo();
                        } else {
                            UserLoginUtils.startLoginActivityForResult(YouZanBrowserActivity.this, 256);
                        }
                    } else {
                        loginManager.requestAccessToken();
                    }
                }
            }
        });

        browser.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, final GoodsShareModel model) {
                // Each getter falls back when the goods model leaves a field null or empty. Title
                // and text fall back to string resources, the image URL to null, and the share
                // link to homeUrl. The image path is always the cached logo resource.
                ShareHelper.showShareDialog(YouZanBrowserActivity.this.context, 109, new ShareHelper.ShareContent() {
                    @Override
                    public String getTitle() {
                        return StringUtils2.isNullOrEmpty(model.getTitle()) ? YouZanBrowserActivity.this.context.getResources().getString(R.string.a_you_zan_share_title) : model.getTitle();
                    }

                    @Override
                    public String getText() {
                        return StringUtils2.isNullOrEmpty(model.getDesc()) ? YouZanBrowserActivity.this.context.getResources().getString(R.string.a_you_zan_share_desc) : model.getDesc();
                    }

                    @Override
                    public String getImageUrl() {
                        // A relative image path from the model is completed into a full URL, while
                        // an empty one gives no remote image at all.
                        return StringUtils2.isNullOrEmpty(model.getImgUrl()) ? null : UrlHelper.completeUrl(model.getImgUrl());
                    }

                    @Override
                    public String getImagePath() {
                        return ShareHelper.cacheResourceFile("yuguologo.png", R.drawable.yu_guo_logo);
                    }

                    @Override
                    public String getShareUrl() {
                        return StringUtils2.isNullOrEmpty(model.getLink()) ? homeUrl : model.getLink();
                    }

                    @Override
                    public void customizeShareParams(Platform platform, Platform.ShareParams shareParams) {

                    }
                });
            }
        });

        browser.setWebChromeClient(new ProgressChromeClient());
        browser.setWebViewClient(new BrowserWebViewClient());
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        // With no intent, nothing is loaded and homeUrl stays null.
        if (intent != null) {
            // 这里填写的是网页的url
            homeUrl = intent.getStringExtra("key_url");
            // A missing or empty "key_url" extra falls back to the built-in shop page.
            if (StringUtils2.isNullOrEmpty(homeUrl)) {
                // 这里填写的是网页的url
                homeUrl = "https://h5.youzan.com/v2/feature/4uf5ip81";
            }
            browser.loadUrl(homeUrl);
        }
    }

    private void syncToken(String token, String cookieKey, String cookieValue) {
        // The token and cookie value are logged only as "***" or an empty string, never in full;
        // the cookie key is logged as it is.
        LogUtils.warn(getClass().getSimpleName(), "Token：" + (StringUtils2.isNullOrEmpty(token) ? "" : "***"));
        LogUtils.warn(getClass().getSimpleName(), "CookieKey：" + cookieKey);
        LogUtils.warn(getClass().getSimpleName(), "CookieValue：" + (StringUtils2.isNullOrEmpty(cookieValue) ? "" : "***"));
        //用户已经登录，获取 access token然后通知sdk。
        if (StringUtils2.isNullOrEmpty(token) || null == currentUser) {
            this.onBackPressed();
            return;
        }
        YouzanToken youzanToken = new YouzanToken();
        youzanToken.setAccessToken(token);
        // The cookie is attached only when both key and value are non-empty; for example, a key
        // with an empty value syncs the token alone.
        if (!StringUtils2.isNullOrEmpty(cookieKey) && !StringUtils2.isNullOrEmpty(cookieValue)) {
            youzanToken.setCookieKey(cookieKey);
            youzanToken.setCookieValue(cookieValue);
        }
        browser.sync(youzanToken);
    }

    @Override
    public void onBackPressed() {
        // pageGoBack returning false means there is no earlier page, so the activity itself
        // handles the back press and closes.
        if (!browser.pageGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256 matches the request code used when the auth event opens the login screen. A
        // successful login fetches login info; a cancelled login backs out of the shop page
        // instead.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK && loginManager != null) {
                loginManager.requestLoginInfo();
            } else {
                this.onBackPressed();
            }
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again if it was hidden. For example,
            // the bar shows at 40, moves to 80 and hides at 100.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Cancel reports 0 and refuses; ok reports 1 and grants.
            DialogHelper.showWarmPromptDialog(YouZanBrowserActivity.this,
                    getString(R.string.browser_geolocation_prompt, origin), false,
                    new DialogHelper.ChoiceListener() {
                        @Override
                        public void onChoice(int index) {
                            // The last argument, false, tells the WebView not to remember the
                            // choice, so the next request from the same origin prompts again.
                            callback.invoke(origin, index == 1, false);
                        }
                    });
        }
    }

    protected void openUrl(String url) {
        // urlLoading blocks a second link while one is being routed. It is cleared after tel and
        // mailto handling, in the catch, and in loadInWebView just before loading.
        if (!urlLoading) {
            try {
                urlLoading = true;
                Uri uri = Uri.parse(url);
                // interprocess url selection
                if (uri.getScheme().equals("tel")) {
                    dial(uri);
                    urlLoading = false;
                } else if (MailTo.isMailTo(url)) {
                    sendMail(uri);
                    urlLoading = false;
                } else {
                    loadInWebView(browser, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                urlLoading = false;
            }
        }
    }

    /**
     * Send eMail.
     *
     * @param uri The mailto URI.
     */
    public void sendMail(Uri uri) {
        // If no app handles the mailto intent, startActivity throws, and openUrl's catch clears
        // urlLoading.
        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    /**
     * Call dial number.
     *
     * @param uri The tel URI.
     */
    public void dial(Uri uri) {
        DialUtil.dial(context, uri);
    }

    private boolean urlLoading;


    /**
     * Load a URL in the WebView.
     *
     * @param webView  The WebView.
     * @param url      The URL to load.
     */
    protected void loadInWebView(WebView webView, String url) {
        try {
            // The flag is cleared before loading so that the next link the page opens is routed
            // through openUrl again.
            urlLoading = false;
            webView.loadUrl(url);
        } catch (Exception e) {
            // If loading the requested URL throws, the browser returns to the start page.
            webView.loadUrl(homeUrl);
        }
    }

    public class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the activity has handled the link, so every
            // clicked link is routed by openUrl.
            openUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar takes the page's title only when it is non-empty; otherwise the title set in
            // initViews stays.
            if (navigationBar != null && view != null && !StringUtils2.isNullOrEmpty(view.getTitle())) {
                navigationBar.setTitle(view.getTitle());
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so pages with SSL errors are never shown.
            handler.cancel();
        }
    }
}
