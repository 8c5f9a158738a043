package cn.valmevex.mydoctor.base.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.BaseHttpRequest;
import cn.valmevex.mydoctor.model.YGUser;

import com.android.volley.Request;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.m_2;
import com.chinaway.framework.swordfish.network.http.toolbox.k;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the other version's screens, sent on the app's request queue to host + path. The
 * answer body reaches the listener as a String. The signed-in user's token goes in X-Auth-Token.
 */
public class RequestUtils {

    public static m_2 getRequestQueue(Context context) {
        return BaseHttpRequest.getRequestQueue();
    }

    /**
     * A GET. A paged one sends the cursor (the id of the last item loaded, empty for the first
     * page) in X-Page-Cursor and the page size in X-Page-Count.
     */
    public static void createRequest_GET(Context context, String host, String path, boolean paged,
            String cursor, String count, Response.Listener<? super String> listener,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = tokenHeader(true);
        if (paged && !TextUtils.isEmpty(cursor)) {
            headers.put("X-Page-Cursor", cursor);
        }
        if (paged && !TextUtils.isEmpty(count)) {
            headers.put("X-Page-Count", count);
        }
        send(Request.Method.GET, host + path, headers, null, false, listener, errorListener);
    }

    /**
     * A POST of the parameters, form-encoded or (form false) as a JSON object; the token goes
     * with it when withToken is set.
     */
    public static void createRequest(Context context, String host, String path, boolean form,
            Map<String, String> params, boolean withToken, Response.Listener<? super String> listener,
            Response.ErrorListener errorListener) {
        send(Request.Method.POST, host + path, tokenHeader(withToken), params, form, listener, errorListener);
    }

    private static Map<String, String> tokenHeader(boolean withToken) {
        Map<String, String> headers = new HashMap<String, String>();
        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        if (withToken && user != null && !TextUtils.isEmpty(user.token)) {
            headers.put("X-Auth-Token", user.token);
        }
        return headers;
    }

    private static void send(int method, String url, final Map<String, String> headers,
            final Map<String, String> params, final boolean form,
            final Response.Listener<? super String> listener, Response.ErrorListener errorListener) {
        k request = new k(method, url, response -> listener.onResponse(response), errorListener) {
            @Override
            public Map<String, String> 性相近() {
                return headers;
            }

            @Override
            protected Map<String, String> 性本善() {
                return form ? params : null;
            }

            @Override
            public byte[] 习相远() {
                return form || params == null ? super.习相远() : new Gson().toJson(params).getBytes();
            }

            @Override
            public String 苟不教() {
                return form ? super.苟不教() : "application/json";
            }
        };
        getRequestQueue(null).U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(request);
    }
}
