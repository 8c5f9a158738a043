/*
 * Builds requests through BaseHttpRequest and sends them at once. Each constructor passes the code
 * 1 to the superclass and differs only in how the URL and body are filled. The ':id' and ':model'
 * placeholders are substituted before the superclass sees the URL. The body goes into bodyText as
 * JSON, into bodyParams as a map, or into requestParams. Several constructors wrap the caller's
 * listener in an anonymous handler that routes onResponse through handleData, so the caller
 * receives data through handleData and errors through onErrorResponse. Every field is set before
 * send(), which each constructor calls last.
 */
package cn.valmevex.mydoctor.framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequest3<T> extends BaseHttpRequest {
    public ApiRequest3(String url, String id, List<Object> parameters, final HttpResponseHandler listener) {
        // The replacement is literal, so a URL /users/:id with id "42" becomes /users/42; every
        // occurrence of ':id' is replaced.
        super(url.replace(":id", id), new HttpResponseHandler() {

            public void onResponse(Object response) {
                handleData(response);
            }

            public void handleData(Object data) {
                listener.handleData(data);
            }

            public void onErrorResponse(com.chinaway.framework.swordfish.network.http.s error) {
                listener.onErrorResponse(error);
            }
        }, 1);

        // Gson turns the list into a JSON array, for example a list holding 1 and "a" becomes
        // [1,"a"].
        this.bodyText = new com.google.gson.Gson().toJson(parameters);
        this.send();
    }

    public ApiRequest3(String url, Entity data, HttpResponseHandler listener) {
        super(url, listener, 1);
        this.bodyText = JsonEntityMapper.toDateJson(data);
        this.send();
    }

    public ApiRequest3(String url, String model, String id, Entity data, HttpResponseHandler listener) {
        // replaceAll treats ':model' as a regex and model as a replacement string, so a '$' or '\'
        // in model is interpreted rather than copied; ':id' uses the literal replace.
        super(url.replaceAll(":model", model).replace(":id", id), listener, 1);
        this.bodyText = JsonEntityMapper.toDateJson(data);
        this.send();
    }

    public ApiRequest3(String url, final HttpResponseHandler listener) {
        super(url, new HttpResponseHandler() {

            public void onResponse(Object response) {
                this.handleData(response);
            }

            public void handleData(Object structuredData) {
                listener.handleData(structuredData);
            }

            public void onErrorResponse(com.chinaway.framework.swordfish.network.http.s error)
            {
                listener.onErrorResponse(error);
            }

        }, 1);
        this.send();
    }

    public ApiRequest3(String url, Map<String, Object> data, final HttpResponseHandler listener) {
        // Data and errors are forwarded to listener.
        super(url, new HttpResponseHandler() {

            public void onResponse(Object response) {
                this.handleData(response);
            }

            public void handleData(Object data) {
                listener.handleData(data);
            }

            public void onErrorResponse(com.chinaway.framework.swordfish.network.http.s error)
            {
                listener.onErrorResponse(error);
            }

        }, 1);
        this.bodyParams = data;
        this.send();
    }

    /**
     * The caller's listener is passed straight to the superclass, unwrapped, with both query-style
     * params and a body map set before sending.
     */
    public ApiRequest3(String url, RequestParams data, Map<String, Object> params, HttpResponseHandler listener) {
        super(url, listener, 1);
        this.requestParams = data;
        this.bodyParams = params;
        this.send();
    }

    public ApiRequest3(String url, RequestParams parameters, final HttpResponseHandler listener) {
        super(url, new HttpResponseHandler() {

            public void onResponse(Object response) {
                this.handleData(response);
            }

            public void handleData(Object structuredData) {
                listener.handleData(structuredData);
            }

            public void onErrorResponse(com.chinaway.framework.swordfish.network.http.s error)
            {
                listener.onErrorResponse(error);
            }

        }, 1);
        // The same parameters are stored twice: as requestParams, and converted by toObjectMap
        // into bodyParams.
        this.requestParams = parameters;
        this.bodyParams = parameters.toObjectMap();
        this.send();
    }

    public ApiRequest3(String url, List<HashMap<String, Object>> data, HttpResponseHandler listener) {
        super(url, listener, 1);
        this.bodyText = new com.google.gson.Gson().toJson(data);
        this.send();
    }
}
