/*
 * Sends server requests for login info, an access token or a logout, and reports the results
 * through the optional TokenCallback and LogoutCallback fields. Parsed tokens go to tokenCallback,
 * and only when it is set and the values pass the emptiness check. A failed login-info or token
 * request sends a logout request when logoutCallback is set. The outcome of that request is then
 * reported through onLogoutSuccess or onLogoutFailure. With the no-argument constructor both
 * fields stay null, so replies are parsed but no one is told and errors trigger no logout.
 */
package cn.valmevex.mydoctor.utils.analytics;

import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.LogUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有赞登录工具集合类
 */

public class YouZanLoginHelper {
    /**
     * Public and settable after construction; while null, token results are dropped without
     * notice.
     */
    public TokenCallback tokenCallback;
    /**
     * Besides receiving logout results, its presence decides whether a failed token request leads
     * to a logout request.
     */
    public LogoutCallback logoutCallback;

    public YouZanLoginHelper(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public YouZanLoginHelper(TokenCallback tokenCallback, LogoutCallback logoutCallback) {
        this.tokenCallback = tokenCallback;
        this.logoutCallback = logoutCallback;
    }

    public YouZanLoginHelper() {
    }

    /**
     * 请求激活有赞服务信息
     */
    public void requestLoginInfo() {
        RequestParams requestParams = new RequestParams();
        new ApiRequest(ApiUrls.youzanLoginInfoUrl, requestParams, new HttpResponseHandler() {
            @Override
            public void onStart(Object tag) {
            }

            @Override
            public void onResponse(Object response) {
                try {
                    // The response is cast to String. Only JSONException is caught, so a response
                    // of any other type is not handled here.
                    JSONObject json = new JSONObject((String) response);
                    // getJSONObject and getString throw JSONException when a key is missing, so a
                    // reply that lacks data or any of the three fields is only logged.
                    JSONObject jsonData = json.getJSONObject("data");
                    String cookieValue = jsonData.getString("cookie_value");
                    String cookieKey = jsonData.getString("cookie_key");
                    String accessToken = jsonData.getString("access_token");
                    // The callback is skipped when StringUtils2.areAllNullOrEmpty reports true for
                    // the three values.
                    if (tokenCallback != null && !StringUtils2.areAllNullOrEmpty(new CharSequence[]{accessToken, cookieKey, cookieValue})) {
                        tokenCallback.onLoginInfo(accessToken, cookieKey, cookieValue);
                    }
                } catch (JSONException e) {
                    LogUtils.warn("YouZanBrowserActivity", "getYouZanLoginInfo：" + response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                // Without a logoutCallback no logout is sent, so the failure goes unreported.
                if (logoutCallback != null) {
                    requestLogout();
                }
            }
        });
    }

    /**
     * 请求有赞 access token
     */
    public void requestAccessToken() {
        RequestParams requestParams = new RequestParams();
        new ApiRequest(ApiUrls.youzanTokenUrl, requestParams, new HttpResponseHandler() {
            @Override
            public void onStart(Object tag) {
            }

            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject((String) response);
                    JSONObject jsonData = json.getJSONObject("data");
                    String accessToken = jsonData.getString("access_token");
                    // The cookie key and value are passed as empty strings, so receivers of
                    // onLoginInfo must accept "" for them.
                    if (tokenCallback != null && !StringUtils2.isNullOrEmpty((CharSequence) accessToken)) {
                        tokenCallback.onLoginInfo(accessToken, "", "");
                    }
                } catch (JSONException e) {
                    // Parse failures here are logged at debug level, while requestLoginInfo logs
                    // them as warnings.
                    LogUtils.debug("YouZanBrowserActivity", "getYouZanLoginInfo：" + response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                if (logoutCallback != null) {
                    requestLogout();
                }
            }
        });
    }

    /**
     * 请求登出有赞信息
     */
    public void requestLogout() {
        RequestParams requestParams = new RequestParams();
        new ApiRequest(ApiUrls.youzanLogoutUrl, requestParams, new HttpResponseHandler() {
            @Override
            public void onStart(Object tag) {
            }

            // Any reply counts as a successful logout; the body is not inspected.
            @Override
            public void onResponse(Object response) {
                if (logoutCallback != null) {
                    logoutCallback.onLogoutSuccess();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                if (logoutCallback != null) {
                    logoutCallback.onLogoutFailure();
                }
            }
        });
    }

    /**
     * Its methods are called only by requestLogout, one for a reply and one for an HTTP error.
     */
    public interface LogoutCallback {
        void onLogoutSuccess();

        void onLogoutFailure();
    }

    /**
     * requestLoginInfo fills all three arguments, while requestAccessToken fills only the token.
     */
    public interface TokenCallback {
        void onLoginInfo(String accessToken, String cookieKey, String cookieValue);
    }
}
