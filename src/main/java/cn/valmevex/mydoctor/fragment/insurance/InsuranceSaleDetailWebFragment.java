/*
 * Shows an insurance sale detail page in a WebView inside a NestedScrollView, loading either a
 * remote URL with an X-Channel header or an HTML string from the fragment arguments. Arguments are
 * read in onCreate, and init then finds the views and configures the WebView. Every link the page
 * tries to follow is routed through handleUrl instead of loading in place, and the shared
 * isNavigating flag drops taps while one is being handled. Scroll positions of both scrollers and
 * the header height are saved and restored through the ScrollStateful calls, and the scroll target
 * is synced with a SmoothAppBarLayout.
 */
package cn.valmevex.mydoctor.fragment.insurance;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.callback.ScrollStateful;
import cn.valmevex.mydoctor.utils.AppUtils;

import com.chinaway.framework.swordfish.util.ChannelUtils;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;
import java.util.Map;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;
import me.henrytao.smoothappbarlayout.base.ObservableFragment;
import me.henrytao.smoothappbarlayout.base.Utils;
import me.henrytao.smoothappbarlayout.widget.NestedScrollView;

public class InsuranceSaleDetailWebFragment extends BaseFragment implements ScrollStateful, ObservableFragment {

    private String url = "";
    private String content = "";
    private LinearLayout parentLayout;
    WebView webView;
    private NestedScrollView scrollView;
    /**
     * Set while a link is being handled so further link callbacks are ignored; each branch of
     * handleUrl, openInBrowser and the catch clear it again.
     */
    boolean isNavigating = false;
    private TextView topView;


    /**
     * Saved as {x, y} by saveScrollState and reapplied by restoreScrollState; headerHeight holds
     * the measured height of the top spacer view.
     */
    protected int[] webScrollPos = new int[2];
    protected int[] scrollViewPos = new int[2];
    protected int headerHeight;

    public InsuranceSaleDetailWebFragment() {
        super(R.layout.f_insurance_sale_detail_web);
    }

    public static InsuranceSaleDetailWebFragment newInstance(String url,String content) {
        Bundle args = new Bundle();
        args.putString("url_key", url);
        args.putString("content_key", content);
        InsuranceSaleDetailWebFragment f = new InsuranceSaleDetailWebFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects the arguments bundle built by newInstance, since getArguments is used without a
        // null check.
        Bundle b = getArguments();
        this.url = b.getString("url_key");
        this.content = b.getString("content_key");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // Views must be found first because setupWebView uses the webView field.
        initViews();
        setupWebView();
    }

    protected void initViews() {
        scrollView = (NestedScrollView) findView(R.id.nsv_web);
        parentLayout = (LinearLayout) findView(R.id.ll_web_view_parent);
        topView = (TextView) findView(R.id.v_top);
        webView = (WebView) findView(R.id.wv_data);
    }

    public void setupWebView() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // A URL wins over inline content; when both are empty nothing is loaded.
        if (!StringUtils2.isNullOrEmpty(url)) {
            loadUrlWithChannel(webView, url);
        } else if (!StringUtils2.isNullOrEmpty(content)) {
            loadHtml(content);
        }

    }

    private void loadHtml(String content) {
        // Loads the string as UTF-8 HTML with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

    }

    @Override
    public View getScrollTarget() {
        return scrollView;
    }

    @Override
    public boolean onOffsetChanged(SmoothAppBarLayout layout, View view, int verticalOffset) {
        // Lets the app bar offset follow the NestedScrollView returned by getScrollTarget.
        return Utils.syncOffset(layout, view, verticalOffset, getScrollTarget());
    }

    public class LinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Click hooks on img tags can only attach once the page DOM exists, so they are
            // injected on every finished page.
            injectImageListener();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load rather than proceeding.
            handler.cancel();
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    protected void handleUrl(String url) {
        if (!isNavigating) {
            try {
                isNavigating = true;
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("native")) {
                    if (uri.getHost().equals("share")) {
                        handleNativeShare(uri.getPath().substring(1));
                        isNavigating = false;
                    } else if (uri.getHost().equals("activityShare")) {
                        handleNativeShare(url);
                        isNavigating = false;
                    } else {
                        handleNativeUri(uri);
                        isNavigating = false;
                    }
                } else if (uri.getScheme().equals("tel")) {
                    callPhone(uri);
                    isNavigating = false;
                } else if (MailTo.isMailTo(url)) {
                    sendMail(uri);
                    isNavigating = false;
                } else { // 普通H5 链接跳转
                    // openInBrowser clears the flag after starting the activity.
                    openInBrowser(url);
                }
            } catch (Exception e) {
                // Clearing the flag here keeps a failed parse from blocking all later taps.
                e.printStackTrace();
                isNavigating = false;
            }
        }
    }

    public void openInBrowser(String url) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        isNavigating = false;
    }

    public void sendMail(Uri uri) {
        // ACTION_SENDTO with the mailto URI lets a mail app open a draft addressed to it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(intent);
    }

    public void callPhone(Uri uri) {
        DialUtil.dial(activity, uri);
    }

    protected void handleNativeShare(String param) {
    }

    protected void handleNativeUri(Uri uri) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the WebView pause and resume its own processing along with
        // the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because the views are only set once init has run; the WebView is detached from
        // its parent before destroy is called.
        if (webView != null && parentLayout != null) {
            parentLayout.removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    protected void loadUrlWithChannel(WebView webView, String url) {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String subChannel = ChannelUtils.getSubChannel(ValmevexApplication.getInstance());
        // With an app channel of store and a sub-channel of a, the header value is
        // Android-store-a.
        String channel = "Android-" + AppUtils.getAppChannel(ValmevexApplication.getInstance()) + "-" + subChannel;
        extraHeaders.put("X-Channel", channel);
        try {
            // Clearing the flag before loading lets link taps on the new page be handled.
            isNavigating = false;
            webView.loadUrl(url, extraHeaders);
        } catch (Exception e) {
            // If loadUrl throws, the address in the web_site string resource is loaded with the
            // same header.
            webView.loadUrl(getResources().getString(R.string.web_site), extraHeaders);
        }
    }

    @Override
    public void saveScrollState() {
        if (webView != null) {
            // Both scrollers are recorded because the page can scroll inside the WebView and in
            // the outer NestedScrollView.
            webScrollPos[0] = webView.getScrollX();
            webScrollPos[1] = webView.getScrollY();
        }
        if (scrollView != null) {
            scrollViewPos[0] = scrollView.getScrollX();
            scrollViewPos[1] = scrollView.getScrollY();
        }
        if (topView != null) {
            headerHeight = topView.getMeasuredHeight();
        }
    }

    @Override
    public void restoreScrollState(int minHeight) {
        if (webView != null && webScrollPos != null) {
            webView.scrollTo(webScrollPos[0], webScrollPos[1]);
        }
        // The outer scroller is only restored when a positive vertical offset was saved, so a
        // saved top position leaves it where it is.
        if (scrollView != null && scrollViewPos != null && scrollViewPos[1] > 0) {
            scrollView.scrollTo(scrollViewPos[0], scrollViewPos[1]);
        }
        if (topView != null) {
            // The spacer is never shorter than minHeight: a saved 120 with minHeight 200 sets 200.
            topView.setHeight(headerHeight >= minHeight ? headerHeight : minHeight);
        }
    }


    // 注入js函数监听，一定要在载入页面之后注入，不然无法生效
    private void injectImageListener() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<objs.length;i++)  " +
                "{     objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }" +
                "})()");
    }
}
