/*
 * Runs the payment step inside the shared browser screen. On start it asks /ins/payurl for the pay
 * type of this screen's serial. It then either loads a returned URL or runs a returned script in
 * the web view. It closes itself when the reply is null or matches neither case.
 */
package cn.valmevex.mydoctor.activity.insurance;

import cn.valmevex.mydoctor.activity.web.BaseBrowserActivity;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGInsPayType;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class InsuranceSalePayActivity extends BaseBrowserActivity {
    @Override
    protected void initContent() {
        requestPayUrl();
    }

    protected void requestPayUrl() {
        RequestParams requestParams = new RequestParams();
        // The inherited id is sent as the serial parameter.
        requestParams.put("serial", id);
        final InsuranceSalePayActivity activity = this;
        new ApiRequest("/ins/payurl", requestParams, new HttpResponseHandler<YGInsPayType>() {
            @Override
            public void handleData(YGInsPayType payType) {
                if (payType != null) {
                    activity.dispatchPayType(payType);
                } else {
                    activity.finish();
                }
            }
        });
    }

    private void dispatchPayType(YGInsPayType payType) {
        // A payType of url needs a non-empty url, and a payType of script needs a non-empty
        // payScript; any other combination finishes the screen.
        if (payType.payType.equals("url") && !StringUtils2.isNullOrEmpty(payType.url)) {
            loadUrlWithHeaders(webView, payType.url);
        } else if (payType.payType.equals("script") && !StringUtils2.isNullOrEmpty(payType.payScript)) {
            loadScript(payType.payScript);
        } else {
            finish();
        }
    }

    protected void loadScript(Object script) {
        loadUrlWithHeaders(webView, "javascript:\"" + script + "\"");
    }
}
