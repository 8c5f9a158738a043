/*
 * Turns a request's outcome into a callback or a toast. onResponse checks that the body has a
 * "data" key, runs it through JsonEntityMapper.parseJson and hands handleData either the parsed
 * entity or list, the "data" JSONObject, or the raw string. onErrorResponse maps HTTP status codes
 * to server-error, login-timeout or network toasts. Subclasses override handleData and may
 * override the show methods to change what the user sees.
 */
package cn.valmevex.mydoctor.framework;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.utils.UserSession;
import cn.valmevex.mydoctor.utils.LogUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.chinaway.framework.swordfish.network.http.Response;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpResponseHandler<T> implements Response.Listener, Response.ErrorListener {

    private NameCount callback;

    @Override
    public void onResponse(Object response) {
        try {
            // The body is expected to be a String; an empty one never reaches parsing or
            // handleData.
            if (StringUtils2.isNullOrEmpty((String)response)) {
                LogUtils.error("HTTPResponseListener", "Empty Response Data！");
                showNoDataToast();
                return;
            } else {
                JSONObject object = new JSONObject((String)response);
                // Only probes that "data" exists; getString also succeeds when it holds an object
                // or array.
                object.getString("data");
            }
        } catch (JSONException e) {
            LogUtils.debug("HTTPResponseListener",String.valueOf(response));
            e.printStackTrace();
            String message = e.getMessage();
            // Matches the message thrown for a missing "data" key; any other JSONException, such
            // as a body that is not JSON, falls through and parseJson returns the raw string.
            if ("No value for data".equals(message)) {
                showNoDataToast();
                return;
            }
        }
        // result is null when, for example, "data" is an object without a loadable "_type".
        Object result = JsonEntityMapper.parseJson((String) response);
        try {
            // A handler declared for JSONObject gets the "data" object itself.
            if (result == null && declaredType() == JSONObject.class) {
                result = new JSONObject((String) response).getJSONObject("data");
            }
            if (result == null)
            // 若解析失败result为空，则传String过去
            {
                handleData((T)response);
            } else
            // 解析成Entity则传Entity过去,若是list会被传为object
            {
                // The cast to T is erased, so a mismatch shows up as a ClassCastException in the
                // subclass's handleData and lands in the catch below.
                handleData((T)result);
            }


        } catch (Exception e) {
            e.printStackTrace();
            showNoDataToast();
        }
    }

    @Override
    public void onErrorResponse(HttpError error) {

        if (error != null && error.networkResponse != null) {
            LogUtils.error(this.getClass().getSimpleName(),error.networkResponse.toString());

            int statusCode = error.networkResponse.statusCode;
            LogUtils.error("HTTPResponseListener", "An Error Occurred ！statusCode is " + statusCode);

            // A 400 body must hold both "error" and "message". If either is missing or the body is
            // not JSON, the no-data toast is shown.
            if(statusCode == 400){
                JSONObject errorData=null;
                try {

                    // A null data array throws here and is caught, giving the no-data toast.
                    String result = new String( error.networkResponse.data, "UTF-8");
                    errorData = new JSONObject( result);
                    ApiError apiError = new ApiError();
                    apiError.setError(errorData.getString("error"));
                    apiError.setMessage(errorData.getString("message"));
                    showServerErrorMessage(apiError);
                    LogUtils.error("HttpResponseListener",result);
                } catch (Exception fuck) {
                    fuck.printStackTrace();
                    showNoDataToast();
                }
            } else if(statusCode >= 500){
                showServerError();
            } else if(statusCode > 400){
                // Among codes above 400 and below 500, only 401 clears the session; 403 or 404,
                // for example, show the network-error toast.
                if (statusCode == 401){
                    showLoginTimeout();
                }else{
                    showNetworkError();
                }
            }else{
                // Codes below 400 that still reach the error listener are also treated as network
                // failures.
                showNetworkError();
            }
        }else{
            // Without a response object there is no status to inspect, so a network failure is
            // assumed.
            showNetworkError();
            LogUtils.error("HTTPResponseListener", "Net Work Fail！");
        }
    }

    /**
     * The T the handler's class declares (JSONObject for new HttpResponseHandler<JSONObject>() {...}),
     * or Object when its class declares none.
     */
    private Type declaredType() {
        Type type = getClass().getGenericSuperclass();
        // Only the direct superclass is read: a handler that extends an unparameterized subclass
        // gets Object.class, and a type variable never equals JSONObject.class.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }

    /**
     * Called as the request is handed to the queue, before any answer; tag is the request.
     */
    public void onStart(Object tag) {
    }

    /**
     * Receives the parsed body. Handlers that override onResponse themselves need not implement it.
     */
    public void handleData(T result) {
    }

    public void showNetworkError() {
        ToastUtils.showNetFailToast(ValmevexApplication.getInstance());
    }

    public void showNoDataToast() {
        Context context = ValmevexApplication.getInstance();
        ToastUtils.showText(context, context.getResources().getString(R.string.response_error_no_data));
    }

    public void showServerErrorMessage(ApiError error) {
        ValmevexApplication application = ValmevexApplication.getInstance();
        // A null error shows nothing; a null message is passed on as it is.
        if (error != null) {
            ToastUtils.showText(application, error.getMessage());
        }
    }

    public void showServerError() {

        ToastUtils.showServerErrorToast(ValmevexApplication.getInstance());

    }

    private void showLoginTimeout() {
        UserSession.clearUser();
        Context context = ValmevexApplication.getInstance();
        ToastUtils.showText(context, context.getResources().getString(R.string.login_time_out));
    }

    public NameCount getCallback() {
        return callback;
    }

    public void setCallback(NameCount callback) {
        this.callback = callback;
    }
}
