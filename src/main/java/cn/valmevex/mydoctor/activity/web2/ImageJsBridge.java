/*
 * Exposes two methods to page JavaScript: openImage shows a single URL in the large-image dialog,
 * and toastImage shows the URL as a toast.
 */
package cn.valmevex.mydoctor.activity.web2;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageJsBridge extends JsBridgeBase {

    private Activity activity;

    public ImageJsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openImage(final String url) {
        final List<String> urls = new ArrayList<String>();
        urls.add(url);
        // JavaScript interface calls arrive on a WebView background thread, so the dialog is
        // posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showBigImageDialog(activity, urls);
            }
        });
    }

    @JavascriptInterface
    public void toastImage(final String url) {
        ToastUtils.showText(activity, url);
    }
}
