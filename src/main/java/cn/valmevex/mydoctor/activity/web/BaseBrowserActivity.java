/*
 * Provides a WebView screen that subclasses reuse: the launching Intent supplies a url, raw HTML,
 * or neither (then initContent fills the page), plus optional title, share and confirm-button
 * extras. initListeners reads those extras, configures the WebView and its JavaScript bridges,
 * then starts loading. BrowserWebClient sends every navigation through handleUrl, which passes
 * custom schemes to overridable hooks and reloads other links with an extra channel header. The
 * handlingUrl flag is shared by handleUrl, loadUrlWithHeaders and onResume, and blocks new
 * navigations while it is set. onDestroy detaches and destroys the WebView before the base
 * teardown.
 */
package cn.valmevex.mydoctor.activity.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.web2.ImageJsBridge;
import cn.valmevex.mydoctor.activity.web2.JsBridgeBase;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.AppUtils;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.utils.analytics.CustomerPhone;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.ChannelUtil;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.UrlHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener for the confirm button, which initListeners registers with this
 * activity.
 */
public abstract class BaseBrowserActivity extends BaseActivity implements View.OnClickListener{

    protected String title;
    protected String htmlBody;
    protected String url;
    protected String type;
    protected String id;
    private LinearLayout webViewParent;
    protected WebView webView;
    protected String sharePic;
    protected boolean share;
    protected String shareContent;
    protected String shareTitle;
    protected ProgressBar progressBar;
    /**
     * These defaults are replaced by whatever getStringExtra returns, which can be null;
     * onConfirmAction maps a null type to an empty string.
     */
    protected String confirmText = "";
    protected String confirmType = "";
    /**
     * When false, isNetworkAvailable reports false whatever the connectivity, so a launch with a
     * url finishes at once.
     */
    protected boolean localLoadEnabled = true;
    protected Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.a_browser;
    }

    @Override
    protected void initViews() {
        navigationBar.showCloseButton();
        navigationBar.setLeftIcon(R.drawable.a_base_browser_close_gray);
        // Captured so the anonymous listener can reach the activity's context and finish it.
        final BaseBrowserActivity activity = this;
        navigationBar.setLeftLayoutClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending splash-ad jump is resumed before closing, the same as onBackPressed
                // does when the page has no history.
                if (SplashManager.getInstance().isHasGoAds()){
                    SplashManager.getInstance().resumeJump(activity.context);
                }
                activity.finish();
            }
        });
    }

    @Override
    protected void initData() {
        webViewParent = (LinearLayout)findViewById(R.id.ll_web_view_parent);
        progressBar = (ProgressBar) findViewById(R.id.web_pb);
        webView = (WebView) findViewById(R.id.web_view);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        htmlBody = intent.getStringExtra("htmlBody");
        type = intent.getStringExtra("type");
        share = intent.getBooleanExtra("share", false);
        id = intent.getStringExtra("id");
        confirmText = intent.getStringExtra("confirmText");
        confirmType = intent.getStringExtra("confirmType");
        // The button shows when confirmText or confirmType is non-empty; otherwise it is hidden,
        // so a layout default cannot leave it visible.
        if (confirmButton != null && !StringUtils2.areAllNullOrEmpty(confirmText,confirmType)){
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this);
        }else if (confirmButton != null){
            confirmButton.setVisibility(View.GONE);
        }
        // Share extras are read only when share is true, and setupShare adds the navigation-bar
        // share button that uses them.
        if (share) {
            sharePic = intent.getStringExtra("share_pic");
            shareContent = intent.getStringExtra("shareContent");
            shareTitle = intent.getStringExtra("shareTitle");
            setupShare();
        }
        showTitle();
        WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
        String channelId = ChannelUtil.getChannel(ValmevexApplication.getInstance());
        String version = AppUtils.getVersionName(ValmevexApplication.getInstance());
        // Appends a suffix of the form "; Android-<version>-<channel>", the same value
        // loadUrlWithHeaders sends in X-Channel.
        settings.setUserAgentString(settings.getUserAgentString() + "; Android-" + version + "-" + channelId);

        // The name "imagelistner" must match the window object that injectImageListener's script
        // calls openImage on; renaming one breaks image taps.
        webView.addJavascriptInterface(new ImageJsBridge(this), "imagelistner");

        JsBridgeBase jsBridgeBase = getJavaScript();
        String jsBridgeName = getJavaScriptName();
        // A subclass bridge is added only when getJavaScript returns non-null and
        // getJavaScriptName returns a non-empty name; both defaults return null, so the base adds
        // none.
        if (jsBridgeBase != null && !StringUtils2.isNullOrEmpty(jsBridgeName)){
            webView.addJavascriptInterface(getJavaScript(),jsBridgeName);
        }
        // Load priority is url, then htmlBody, then initContent; with a url but no network the
        // activity closes instead of showing an error page.
        if (!StringUtils2.isNullOrEmpty(url)){
            if (isNetworkAvailable()){
                loadUrlWithHeaders(webView,url);
            }else{
                finish();
            }

        }else if (!StringUtils2.isNullOrEmpty(htmlBody)){
            loadHtml(htmlBody);
        }else{
            initContent();
        }
        webView.setWebViewClient(new BrowserWebClient());

        webView.setWebChromeClient(new BrowserChromeClient());
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);

    }

    public class BrowserWebClient extends WebViewClient {
        /**
         * onPageFinished can fire more than once per load; this flag, cleared in onPageStarted,
         * limits image injection and title setup to the first call.
         */
        private boolean pageFinished = false;
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageFinished = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!pageFinished) {
                injectImageListener();
                // The page's document title is used only when no title extra was given.
                if (navigationBar != null && StringUtils2.isNullOrEmpty(title)) {
                    navigationBar.setTitle(view.getTitle());
                }
            }
            pageFinished = true;
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // A certificate error cancels the load instead of proceeding with it.
            handler.cancel();
        }


    }

    /**
     * Called from initListeners when the Intent has neither a url nor an htmlBody extra.
     */
    protected abstract void initContent();

    protected boolean isNetworkAvailable (){
        return localLoadEnabled && NetworkUtil.isNetworkAvailable(context);
    }
    protected void showTitle() {
        if (!StringUtils2.isNullOrEmpty(title)) {
            // A title longer than 12 characters is cut to its first 11 plus "...": a 15-character
            // title shows as 14 characters. A title of exactly 12 is shown whole.
            if( title.length() > 12){
                navigationBar.setTitle(title.substring(0,11)+"...");
            }else{
                navigationBar.setTitle(title);
            }
        } else {
            // Without a title extra the app name string is shown until onPageFinished may replace
            // it with the page title.
            navigationBar.setTitle(getResources().getString(R.string.valmevex));
        }
    }

    /**
     * Default of no subclass bridge; override together with getJavaScriptName.
     */
    @JavascriptInterface
    protected JsBridgeBase getJavaScript(){
        return null;
    }

    protected String getJavaScriptName(){
        return null;
    }

    /**
     * Sends an X-Channel header in the same "Android-<version>-<channel>" form as the user-agent
     * suffix. It also clears handlingUrl, so every load it starts frees handleUrl for the next
     * link.
     */
    protected void loadUrlWithHeaders(WebView webView,String url){
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String channelId = ChannelUtil.getChannel(ValmevexApplication.getInstance());
        String version = AppUtils.getVersionName(ValmevexApplication.getInstance());
        extraHeaders.put("X-Channel","Android-"+version+"-"+channelId);
        try{
            handlingUrl = false;
            webView.loadUrl(url, extraHeaders);
        }catch (Exception e){
            // If loadUrl throws, the web_site string resource is loaded instead, with the same
            // headers.
            webView.loadUrl(getResources().getString(R.string.web_site), extraHeaders);
        }
    }
    protected void loadHtml(String htmlBody){
        // With a null base URL the HTML is loaded as about:blank content.
        webView.loadDataWithBaseURL(null, htmlBody, "text/html", "utf-8", null);
    }

    public class BrowserChromeClient extends WebChromeClient {

        //加载进度回调
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value makes it visible again, so it reappears for
            // each new load.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Cancel reports 0 and refuses; ok reports 1 and grants.
            DialogHelper.showWarmPromptDialog(BaseBrowserActivity.this,
                    getString(R.string.browser_geolocation_prompt, origin), false,
                    new DialogHelper.ChoiceListener() {
                        @Override
                        public void onChoice(int index) {
                            // retain is false, so the choice is not remembered and later requests
                            // from the same origin prompt again.
                            callback.invoke(origin, index == 1, false);
                        }
                    });
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page end is recorded under the fixed name "AdvertiseActivity", paired with the
        // page start in onResume.
        MobclickAgent.onPageEnd("AdvertiseActivity");
        MobclickAgent.onPause(this);
        webView.onPause();
        StatService.onPageEnd(this,context.getResources().getString(R.string.nav_title_browser));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AdvertiseActivity");
        MobclickAgent.onResume(this);
        webView.onResume();
        // Clears handlingUrl, releasing the native-action branch of handleUrl, which leaves the
        // flag set, once the user returns to this screen.
        handlingUrl = false;
        StatService.onPageStart(this,context.getResources().getString(R.string.nav_title_browser));

    }

    @Override
    public void onBackPressed() {
        // A notification launch with no back history starts MainActivity before this screen
        // closes, so back leads to the main screen instead of leaving the app.
        if (!StringUtils2.isNullOrEmpty(type) && !webView.canGoBack()){
            if (StringKeys.notificationType.equals(type)){
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            }
        }
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            // Both branches close the screen; the first resumes a pending splash-ad jump first.
            if (SplashManager.getInstance().isHasGoAds()){
                SplashManager.getInstance().resumeJump(context);
                super.onBackPressed();
            }else{
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy; when either view is null,
        // cleanup is skipped.
        if (webView != null && webViewParent != null) {
            webViewParent.removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.setVisibility(View.GONE);
            webView.destroy();

        }
        super.onDestroy();
    }

    /**
     * While true, handleUrl ignores every URL. The share, tel, mailto, alipay and tbopen branches
     * clear it at once, and the load branches clear it inside loadUrlWithHeaders. After
     * onNativeAction it stays set until onResume or the next loadUrlWithHeaders.
     */
    boolean handlingUrl = false;
    protected void handleUrl(final String url) {
        if (!handlingUrl){
            try {
                handlingUrl = true;
                // A string without a scheme makes getScheme return null. The exception that
                // follows is caught, and the activity finishes with handlingUrl still set.
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("native")) {
                    if (uri.getHost().equals("share")) {
                        onShare(uri.getPath().substring(1));
                        handlingUrl = false;
                    } else if (uri.getHost().equals("activityShare")) {
                        onShare(url);
                        handlingUrl = false;
                    }
                    else {
                        onNativeAction(uri);
                    }
                } else if (uri.getScheme().equals("tel")) {
                    dial(uri);
                    handlingUrl = false;
                } else if (MailTo.isMailTo(url)) {
                    sendMail(uri);
                    handlingUrl = false;
                } else if (uri.getScheme().equals("alipays") || uri.getScheme().equals("alipay") || url.startsWith("alipays") || url.startsWith("alipay")) {
                    onAlipay(uri);
                    handlingUrl = false;
                }else if (uri.getScheme().equals("tbopen")) {
                    onTaobaoOpen(uri);
                    handlingUrl = false;
                } else if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                    // http, https and any unmatched scheme all reload through loadUrlWithHeaders,
                    // so each gets the channel header.
                    loadUrlWithHeaders(webView,url);
                } else {
                    loadUrlWithHeaders(webView,url);
                }
            }catch (Exception e){
                e.printStackTrace();
                finish();
            }
        }
    }

    public void sendMail(Uri uri) {
        // ACTION_SENDTO with the mailto Uri lets a mail app handle the address.
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(i);
    }

    public void dial(Uri uri) {
        DialUtil.dial(context,uri);
    }

    /**
     * Empty hooks; subclasses override the ones they need, and handleUrl calls them on the main
     * navigation path.
     */
    protected void onShare(String action) {
    }
    protected void onNativeAction(Uri uri) {
    }

    protected void onAlipay(Uri uri) {
    }

    protected void onTaobaoOpen(Uri uri){

    }

    /**
     * The dialog content reads the fields when the button is clicked, not when it is set up. The
     * share link is the launch url field, not the page currently shown.
     */
    public void setupShare(){
        navigationBar.showShareButton();
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.showShareDialog(context,105,new ShareHelper.ShareContent() {
                    @Override
                    public String getTitle() {
                        return shareTitle;
                    }

                    @Override
                    public String getText() {
                        return shareContent;
                    }

                    @Override
                    public String getImageUrl() {
                        // sharePic is passed through UrlHelper.completeUrl before use as the image
                        // URL.
                        return UrlHelper.completeUrl(sharePic);
                    }

                    @Override
                    public String getImagePath() {
                        return null;
                    }

                    @Override
                    public String getShareUrl() {
                        return url;
                    }

                    @Override
                    public void customizeShareParams(Platform platform, Platform.ShareParams shareParams) {

                    }
                });
            }
        });
    }

    /**
     * Subclasses can set this to false to skip injecting the image click script.
     */
    boolean imageClickEnabled = true;

    //注意，在页面加载完成后，需要遍历所有的img 标签，并添加onClick 函数，
    // 函数的功能是在图片点击的时候调用本地java 接口并传递url 过去
    private void injectImageListener() {
        if (imageClickEnabled){
            // Only img elements present when the page finishes get the handler; images added later
            // by the page are not covered.
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\");" +
                    "for(var i=0;i<objs.length;i++) " +
                    " { " +
                    "    objs[i].onclick=function() " +
                    "     { " +
                    "         window.imagelistner.openImage(this.src); " +
                    "     }  " +
                    "}" +
                    "})()");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                // The visibility check keeps the action from running unless initListeners showed
                // the button.
                if (confirmButton != null && confirmButton.getVisibility() == View.VISIBLE){
                    onConfirmAction();
                }
                break;
            default:
                break;
        }
    }

    protected void onConfirmAction(){
        // A null confirmType falls back to "", because a switch on a null String throws; only
        // "customer_service" acts, dialing the number CustomerPhone returns.
        switch (confirmType == null ? "" : confirmType){
            case "customer_service":
                DialUtil.dialNumber(context, CustomerPhone.getCustomerPhone(context));
                break;
            default:
                break;
        }
    }
}
