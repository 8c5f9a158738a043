/*
 * Supplies the customer service phone number by trying, in order, a static field, the "yg_config"
 * preferences, a "/static" request and a bundled string resource. getCustomerPhone runs this
 * lookup. fetchCustomerPhone stores the server's number in both the field and the preferences, so
 * later calls and later launches use it.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPhone {

    /**
     * Shared cache for all callers; null or empty means the number is not yet known.
     */
    public static String customerPhone;

    public static final String getCustomerPhone(Context context) {
        if (StringUtils2.isNullOrEmpty(customerPhone)) {
            customerPhone = SpUtils.getString2(context, "yg_config", "customerPhoneNumInServer", "");
        }

        if (StringUtils2.isNullOrEmpty(customerPhone)) {
            fetchCustomerPhone(context);
        }

        // If the request has not filled the field by this point, the resource number is cached
        // here. Later calls then return it without reading preferences or asking the server, until
        // handleData overwrites it.
        if (StringUtils2.isNullOrEmpty(customerPhone)) {
            customerPhone = context.getResources().getString(R.string.a_reservation_info_num);
        }

        return customerPhone;
    }

    public static void fetchCustomerPhone(final Context context) {
        RequestParams params = new RequestParams();
        new ApiRequest("/static", params, new HttpResponseHandler<String>() {
            @Override
            public void handleData(String data) {
                try {
                    // Each level ("data", then "contact") is read as text and parsed again. Any
                    // missing key throws JSONException and leaves the cached field and the
                    // preferences unchanged.
                    JSONObject object = new JSONObject(data);
                    String dataStr = object.getString("data");

                    JSONObject dataObj = new JSONObject(dataStr);
                    String contactStr = dataObj.getString("contact");

                    JSONObject contactObj = new JSONObject(contactStr);
                    customerPhone = contactObj.getString("phoneNumber");

                    // 保存客服电话
                    SpUtils.putString(context, "yg_config", "customerPhoneNumInServer", customerPhone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
            }
        });
    }
}
