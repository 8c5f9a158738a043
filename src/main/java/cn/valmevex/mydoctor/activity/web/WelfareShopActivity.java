/*
 * Shows a shop page in the browser and sets up sharing for it. If the starting intent gives an id,
 * loadShop fetches the shop and copies its title, url and share fields into the inherited fields.
 * It then shows the title and loads the url, or closes the screen when the url is empty. The share
 * button's dialog reads those fields only when tapped, so it reflects whatever the last load
 * stored. When the intent's "isWebViewKey" flag is set, closing the screen also opens
 * MainActivity.
 */
package cn.valmevex.mydoctor.activity.web;

import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGShop;
import cn.valmevex.mydoctor.utils.ShareHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.UrlHelper;

/**
 * 福利商城相关界面Activity
 */
public class WelfareShopActivity extends BaseBrowserActivity {

    /**
     * Set once in initContent from "isWebViewKey", false when absent; finish reads it.
     */
    protected boolean isWebView;

    @Override
    protected void initContent() {
        isWebView = getIntent().getBooleanExtra("isWebViewKey", false);
        // Without an id no shop is fetched, so title, url and share fields keep their inherited
        // values.
        if (!StringUtils2.isNullOrEmpty(id)) {
            loadShop();
        }
    }

    protected void loadShop() {
        new ApiRequest("/shops/:id", id, new HttpResponseHandler<YGShop>() {
            @Override
            public void handleData(YGShop shop) {
                // These overwrite the inherited fields that the share dialog reads later.
                id = shop.id;
                title = shop.name;
                url = shop.url;
                shareContent = shop.shareContent;
                share = shop.share;
                sharePic = shop.shareImg;
                shareTitle = shop.shareTitle;
                showTitle();
                // An empty url closes the screen, which also opens MainActivity when isWebView is
                // set.
                if (!StringUtils2.isNullOrEmpty(url)) {
                    loadUrlWithHeaders(webView, url);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Runs on every close, including the one loadShop triggers for an empty url.
        if (isWebView) {
            startActivity(new Intent(WelfareShopActivity.this, MainActivity.class));
        }
        super.finish();
    }

    @Override
    public void setupShare() {
        navigationBar.showShareButton();
        navigationBar.setShareClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ShareHelper.showShareDialog(context, 105, new ShareHelper.ShareContent() {

                    @Override
                    public String getTitle() {
                        // Each getter reads the field when the dialog asks, not when the listener
                        // is created.
                        return shareTitle;
                    }

                    @Override
                    public String getImageUrl() {
                        return UrlHelper.completeUrl(sharePic);
                    }

                    @Override
                    public String getImagePath() {
                        return null;
                    }

                    @Override
                    public String getShareUrl() {
                        // With an id the link is ApiUrls.shopShareUrl formatted with that id;
                        // without one it falls back to the page url.
                        return StringUtils2.isNullOrEmpty(id) ? url : String.format(ApiUrls.shopShareUrl, id);
                    }

                    @Override
                    public String getText() {
                        return shareContent;
                    }

                    @Override
                    public void customizeShareParams(Platform platform, Platform.ShareParams shareParams) {

                    }
                });
            }
        });
    }
}
