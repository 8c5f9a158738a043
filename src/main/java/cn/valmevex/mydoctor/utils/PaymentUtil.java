/*
 * Asks the server for a payment charge for an order, then hands the returned charge text to the
 * Ping++ SDK to start payment in the given activity.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Activity;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;

import com.pingplusplus.android.Pingpp;

public class PaymentUtil
{
  public static void requestPayment(final Activity activity, String channel, String orderId, int amount, String userId)
  {
    String path = buildPaymentPath(userId);
    RequestParams params = new RequestParams();
    params.put("channel", channel);
    params.put("id", orderId);
    // Zero or negative amounts are sent as 0.
    if (amount > 0) {
      params.put("amount", Integer.valueOf(amount));
    } else {
      params.put("amount", Integer.valueOf(0));
    }
    new ApiRequest(path, params, new HttpResponseHandler<String>()
    {
      @Override
      public void onResponse(Object response)
      {
        // String.valueOf turns a null response into the text "null" before handleData.
        handleData(String.valueOf(response));
      }
      
      @Override
      public void handleData(String charge)
      {
        Pingpp.createPayment(activity, charge);
      }
    });
  }
  
  private static String buildPaymentPath(String userId)
  {
    // For example, userId "42" gives "/user/42/payment".
    return String.format("/user/%s/payment", new Object[] { userId });
  }
}
