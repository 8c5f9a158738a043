/*
 * Shows the VipHuLi web page and turns the page's native actions into a payment flow. When the
 * page fires a native action whose URI has an id, loadOrder fetches that order and passes its
 * total price and creation time to showPayment. showPayment builds a PayEntity and opens
 * SelectPaymentMethodActivity. A new intent carrying "is_result_key" loads the given url in the
 * same screen and refreshes the title.
 */
package cn.valmevex.mydoctor.activity.web;

import android.content.Intent;
import android.net.Uri;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.behavior.pay.VipHuLiPayBehavior;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * VIP护理服务相关界面Activity
 */
public class VipHuLiActivity extends BaseBrowserActivity {

    /**
     * Read again from every new intent; when the extra is missing it is false and the current page
     * stays as it is.
     */
    private boolean isResultMode;

    @Override
    protected void initContent() {

    }

    @Override
    protected void showTitle() {
        title = getString(R.string.nav_title_vip_hu_li);
        super.showTitle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isResultMode = intent.getBooleanExtra("is_result_key", false);
        if (isResultMode) {
            url = intent.getStringExtra("url");
            loadUrlWithHeaders(webView, url);
            showTitle();
        }
    }

    @Override
    protected void onNativeAction(Uri uri) {
        // A missing or empty id does nothing, so no request is sent.
        final String id = uri.getQueryParameter("id");
        if (!StringUtils2.isNullOrEmpty(id)) {
            loadOrder(id);
        }
    }

    private void loadOrder(final String id) {
        RequestParams params = new RequestParams();
        new ApiRequest("/viphuli/order/:id", id, params, new HttpResponseHandler<Integer>() {

            // Nothing happens here; the raw response is parsed in onResponse instead.
            @Override
            public void handleData(Integer data) {

            }

            @Override
            public void onResponse(Object response) {
                try {
                    // Bad JSON or a missing "data", "totalPrice" or "createTime" throws, and the
                    // catch below shows a toast instead of the payment screen.
                    JSONObject data = new JSONObject(String.valueOf(response))
                            .getJSONObject("data");
                    int totalPrice = data.getInt("totalPrice");
                    long createTime = data.getLong("createTime");
                    showPayment(id, totalPrice, createTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showText(context, VipHuLiActivity.this.getString(R.string.a_vip_hu_li));
                }
            }
        });
    }

    protected void showPayment(String id, int amount, long createTime) {
        // A zero or negative total stops here with an error toast.
        if (amount <= 0) {
            ToastUtils.showTextResource(context, R.string.a_spm_error_money);
            return;
        }
        Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
        PayEntity payEntity = new PayEntity();
        payEntity.title = getString(R.string.nav_title_vip_hu_li);
        payEntity.commodityId = id;
        payEntity.commodityType = "viphuli";
        payEntity.behavior = new VipHuLiPayBehavior();
        // createTime is taken as seconds and scaled to the milliseconds Date expects, e.g. 1500
        // becomes 1,500,000 ms.
        payEntity.createTime = new Date(createTime * 1000);
        payEntity.amount = amount;
        payEntity.discountInfo = "";
        // The entity travels as an extra, so SelectPaymentMethodActivity must read it back under
        // the same key.
        intent.putExtra("pay_entity_key", payEntity);
        startActivity(intent);
    }
}
