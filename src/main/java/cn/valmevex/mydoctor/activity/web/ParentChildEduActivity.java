/*
 * Shows a web page under a fixed screen title, with image click handling turned off before the
 * base listeners are set up. Every load goes through normalizeUrl, which rewrites the url field.
 * It then loads that field rather than the argument it was given.
 */
package cn.valmevex.mydoctor.activity.web;

import android.net.Uri;
import android.webkit.WebView;

import cn.valmevex.mydoctor.R;

import com.valmevex.yuguolibrary.text.AppUtils;
import com.valmevex.yuguolibrary.text.StringUtils2;

public class ParentChildEduActivity extends BaseBrowserActivity {
    @Override
    protected void initListeners() {
        // Set before super.initListeners so the base setup sees the flag already off.
        imageClickEnabled = false;
        super.initListeners();
    }

    @Override
    protected void initContent() {
        title = getString(R.string.nav_title_parent_child_edu);
        showTitle();
        loadUrlWithHeaders(webView, url);
    }

    @Override protected void loadUrlWithHeaders(WebView webView, String url) {
        normalizeUrl(url);
        super.loadUrlWithHeaders(webView, this.url);
    }

    // Tags the page url with its source, or opens the partner app for app links
    protected void normalizeUrl(String url) {
        if(!StringUtils2.isNullOrEmpty(url)){
            Uri uri = Uri.parse(url);
            // A url with the app's custom scheme, or a download path, launches the installed app
            // instead of rewriting the url field.
            if(uri.getScheme().equals("dingdangpai")||uri.getPath().contains("/app/download")){
                AppUtils.launchApp(context,"com.dingdangpai");
            }else{if(!url.contains("?")){
                this.url = url + "?from=sampleclient";
            }else{
                this.url = url + "&from=sampleclient";}}
        } else {
            // An empty url falls back to a default site address, which then passes through the
            // same tagging once.
            normalizeUrl("http://m.dingdangpai.com");
        }
    }
}
