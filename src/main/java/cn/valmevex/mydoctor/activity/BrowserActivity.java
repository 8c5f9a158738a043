/*
 * Shows either a web page or an HTML fragment, passed in the launching intent, inside a WebView,
 * with a title taken from the intent. initViews finds the views and initData reads the extras,
 * sets the title, enables JavaScript and zoom, starts loading and then attaches the client
 * objects, so initViews must run before initData. handleUri turns native "share" links into a
 * share of the link's path and loads a fixed resource URL for any other scheme. Pause and resume
 * pass through to the WebView and to page timing in both analytics SDKs, and onDestroy tears the
 * WebView down.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.constants.ActivityType;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGRecommend;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.RecommendHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BrowserActivity extends BaseActivity {
    ProgressBar progressBar;
    private WebView webView;
    private String url;
    private String title;
    private String htmlBody;
    private LinearLayout container;
    /**
     * Read from the "type" extra; when it equals ActivityType.BACK_TO_MAIN, pressing back also
     * opens MainActivity.
     */
    public String type;

    @Override
    protected int getLayoutId() {
        return 2130903053;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
    }

    private void initTitleBar() {
        navigationBar.showLeftArrow();
    }

    protected void initViews() {
        container = (LinearLayout) findViewById(2131492981);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.webView);
    }

    protected void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        htmlBody = getIntent().getStringExtra("htmlBody");
        // A missing title, or the literal text "null", falls back to a default resource string.
        if (TextUtils.isEmpty(title) || "null".equals(title)) {
            navigationBar.setTitle(getResources().getString(2131035419));
        } else {
            // Titles longer than 10 characters keep their first 10 plus "...", so a 14-character
            // title is shown as 13 characters.
            if (title.length() > 10) {
                navigationBar.setTitle(title.substring(0, 10) + "...");
            } else {
                navigationBar.setTitle(title);
            }
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(webView, url);
        }
        // When both extras are set, the HTML load is issued after the URL load.
        if (!TextUtils.isEmpty(htmlBody)) {
            loadHtml(htmlBody);
        }

        type = getIntent().getStringExtra("type");

        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserWebChromeClient(this));
    }

    private void loadUrl(WebView view, String url) {
        try {
            view.loadUrl(url);
        } catch (Exception e) {
            // If loading throws, the same fixed resource URL that handleUri uses for non-native
            // schemes is loaded instead.
            view.loadUrl(getResources().getString(2131035394));
        }
    }

    private void loadHtml(String htmlBody) {
        webView.loadDataWithBaseURL(null, htmlBody, "text/html", "utf-8", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BrowserActivity");
        MobclickAgent.onPause(this);
        webView.onPause();
        StatService.onPageEnd(this, context.getResources().getString(2131035011));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BrowserActivity");
        MobclickAgent.onResume(this);
        webView.onResume();
        StatService.onPageStart(this, context.getResources().getString(2131035011));
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(type) && ActivityType.BACK_TO_MAIN.equals(type)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs only when both views were found; the WebView is detached from its
        // container before it is stopped, cleared and hidden, and destroy comes last because the
        // view must not be used after it.
        if (webView != null && container != null) {
            container.removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    public void handleUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme.equals("native")) {
            String action = uri.getHost();
            // Under the native scheme, hosts other than "share" are ignored.
            if (action.equals("share")) {
                // Drops the leading slash of the path, so a path of "/page" shares "page".
                String url = uri.getPath().substring(1);
                shareUrl(url);
            }
        } else {
            url = getResources().getString(2131035394);
            loadUrl(webView, url);
        }
    }

    public void shareUrl(String url) {
        // Shares only when a current user can be loaded, tagging the recommendation with that
        // user's id and passing 104 to RecommendHelper.share; otherwise the login screen opens
        // instead.
        if (loadCurrentUser()) {
            YGRecommend recommend = new YGRecommend();
            recommend.userId = ((YGUser) user).id;
            recommend.url = url;
            RecommendHelper.share(context, recommend, 104);
        } else {
            openLogin();
        }
    }
}
