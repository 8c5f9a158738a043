// Stand-in for the Youzan shop SDK browser (not served): a plain WebView; sharePage() hands the current page to the share event.
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.Event;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

public class YouzanBrowser extends WebView {
    private AbsAuthEvent authEvent;
    private AbsShareEvent shareEvent;
    private YouzanToken token;

    public YouzanBrowser(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void subscribe(Event event) {
        if (event instanceof AbsAuthEvent) {
            authEvent = (AbsAuthEvent) event;
        } else if (event instanceof AbsShareEvent) {
            shareEvent = (AbsShareEvent) event;
        }
    }

    public void sync(YouzanToken token) {
        this.token = token;
    }

    public void sharePage() {
        if (shareEvent != null) {
            shareEvent.call(getContext(), new GoodsShareModel(getTitle(), null, null, getUrl()));
        }
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
