/*
 * Turns each server answer into a subclass callback or a toast. Whatever arrives through 人之初 is
 * read as a JSON string, sorted by its code field, and passed either to onSuccess or to one of the
 * toast helpers. Answers arriving through the method that takes an s are sorted by HTTP status
 * into server-error, API-message, no-data or network-failure toasts. The helpers are public, so
 * CustomHttpRequest can call hideLoading() for HTML answers.
 */
package cn.valmevex.mydoctor.framework.request;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.utils.LogUtils;
import com.valmevex.yuguolibrary.text.ToastUtils;

import com.chinaway.framework.swordfish.network.http.n;
import com.chinaway.framework.swordfish.network.http.s;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的HttpResponse监听器
 */
public abstract class CustomHttpResponseListener<T> implements n.a_2, n.b_2 {
    /**
     * Set only through setPaging, which PagedRequest's cursor constructor calls.
     */
    private NameCount paging;

    // 数据请求成功
    public abstract void onSuccess(T t);

    /**
     * The cast to String fails with ClassCastException if the request produced any other type.
     */
    @Override
    public void 人之初(Object response) {
        handleJsonResponse((String) response);
    }

    /**
     * A missing code defaults to -1, so a body without code takes the same path as code 0. Either
     * path needs a data key, then passes the parseJson result, or the raw string if that is null,
     * to onSuccess. For example, {"code":10005} shows the no-data toast, while
     * {"code":2000100,"msg":"bad"} shows "bad".
     */
    public void handleJsonResponse(String jsonString) {
        JSONObject jsObj;
        try {
            LogUtils.error("CustomHTTPResponseListener", jsonString);

            jsObj = new JSONObject(jsonString);

            int code = -1;

            String msg = "未获取到数据";

            if (jsObj.has("code")) {
                code = jsObj.getInt("code");
            }
            if (jsObj.has("msg")) {
                msg = jsObj.getString("msg");
            }

            if (code == 0) {
                LogUtils.error("CustomHTTPResponseListener", "获取数据成功");
                if (!jsObj.has("data")) {
                    showNoDataToast();
                    return;
                }

                Object result = JsonEntityMapper.parseJson(jsonString);

                try {
                    if (result == null) {
                        // Casts to T are unchecked, so a wrong type only fails once onSuccess uses
                        // it, and that failure is caught below.
                        onSuccess((T) jsonString);
                    } else {
                        onSuccess((T) result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoDataToast();
                }
            } else if (code == -1) {
                LogUtils.error("CustomHTTPResponseListener", "json 中没有 code 字段，兼容模式处理 data 数据");
                if (!jsObj.has("data")) {
                    showNoDataToast();
                    return;
                }

                Object result = JsonEntityMapper.parseJson(jsonString);

                try {
                    if (result == null) {
                        onSuccess((T) jsonString);
                    } else {
                        onSuccess((T) result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoDataToast();
                }
            } else if (code >= 10001 && code <= 19999) {
                LogUtils.error("CustomHTTPResponseListener", "服务器错误 code = " + code + ", msg = " + msg);
                showNoDataToast();
            } else if (code >= 2000001 && code <= 2999999) {
                LogUtils.error("CustomHTTPResponseListener", "API错误 code = " + code + ", msg = " + msg);
                showErrorMessage(new ApiError(String.valueOf(code), msg));
            } else {
                LogUtils.error("CustomHTTPResponseListener", "未知错误 code = " + code + ", msg = " + msg);
                showErrorMessage(new ApiError(String.valueOf(code), msg));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showNoDataToast();
        }
    }

    @Override
    public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(s error) {
        if (error != null && error.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$ != null) {

            LogUtils.error(getClass().getSimpleName(), error.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$.toString());
            int statusCode = error.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$;
            LogUtils.error("CustomHTTPResponseListener", "An Error Occurred ！statusCode is " + statusCode);

            // Status 500 and above shows the server-error toast, 400 shows the message from the
            // body, 401 shows no-data, and any other status shows the network-failure toast.
            if (statusCode >= 500) {
                showServerError();
            } else if (statusCode >= 400) {
                if (statusCode == 400) {
                    String response = null;
                    try {
                        // The 400 body is read as UTF-8 and must contain both "error" and
                        // "message". Otherwise the no-data toast is shown.
                        response = new String(error.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$.人之初, "UTF-8");
                        JSONObject jsonObject = new JSONObject(response);
                        ApiError apiError = new ApiError();
                        apiError.setError(jsonObject.getString("error"));
                        apiError.setMessage(jsonObject.getString("message"));
                        showErrorMessage(apiError);
                        LogUtils.error("CustomHTTPResponseListener", response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNoDataToast();
                    }
                } else if (statusCode == 401) {
                    showNoDataToast();
                } else {
                    hideLoading();
                }
            } else {
                hideLoading();
            }
            return;
        }

        // Reached when no response is attached.
        hideLoading();

        LogUtils.error("CustomHTTPResponseListener", "Net Work Fail！");
    }

    /**
     * Shows the network-failure toast.
     */
    public void hideLoading() {
        ToastUtils.showNetFailToast(ValmevexApplication.getInstance());
    }

    public void showNoDataToast() {
        Context context = ValmevexApplication.getInstance();
        ToastUtils.showText(context, context.getResources().getString(R.string.response_error_no_data));
    }

    public void showErrorMessage(ApiError apiError) {
        ValmevexApplication context = ValmevexApplication.getInstance();
        // A null ApiError shows nothing; a null message is passed straight to ToastUtils.
        if (apiError != null) {
            ToastUtils.showText(context, apiError.getMessage());
        }
    }

    public void showServerError() {
        ToastUtils.showServerErrorToast(ValmevexApplication.getInstance());
    }

    public NameCount getPaging() {
        return paging;
    }

    public void setPaging(NameCount paging) {
        this.paging = paging;
    }
}
