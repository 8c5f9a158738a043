/*
 * Opens the paid order's web page after a payment. pay() sends an API request for that order's
 * URL, passing the commodity id with the path template. The response handler reads data.url from
 * the JSON reply and only then starts VipHuLiActivity. So nothing opens when parsing fails or the
 * request errors. The behavior holds no fields, so parcelling writes and reads nothing.
 */
package cn.valmevex.mydoctor.behavior.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.web.VipHuLiActivity;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;

import com.chinaway.framework.swordfish.network.http.HttpError;

import org.json.JSONObject;

public class VipHuLiPayBehavior implements PayBehavior {

    public static final Creator<VipHuLiPayBehavior> CREATOR = new Creator<VipHuLiPayBehavior>() {
        @Override
        public VipHuLiPayBehavior createFromParcel(Parcel in) {
            return new VipHuLiPayBehavior(in);
        }

        @Override
        public VipHuLiPayBehavior[] newArray(int size) {
            return new VipHuLiPayBehavior[size];
        }
    };

    public VipHuLiPayBehavior() {

    }

    /**
     * writeToParcel writes nothing, so nothing is read here; a new field must be added on both
     * sides.
     */
    protected VipHuLiPayBehavior(Parcel in) {
    }

    @Override
    public void pay(final Context context, final PayEntity payEntity) {
        new ApiRequest("/viphuli/order/:id/url", payEntity.commodityId, new
                HttpResponseHandler() {
                    @Override
                    public void handleData(Object response) {
                        try {
                            // A reply without a data object or a url key throws, and the catch
                            // prints it without starting any activity.
                            JSONObject jsonObject = new JSONObject(String.valueOf(response));
                            String url = jsonObject.getJSONObject("data").getString("url");
                            openWebPage(context, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {

                    }
                });
    }

    private void openWebPage(Context context, String url) {
        Intent intent = new Intent(context, VipHuLiActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("is_result_key", true);
        context.startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
