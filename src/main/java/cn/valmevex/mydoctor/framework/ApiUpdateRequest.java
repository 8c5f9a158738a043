/*
 * Builds requests through BaseHttpRequest with the code 2 and sends them immediately. Each
 * constructor substitutes ':id' literally into the URL where an id is given and stores the body as
 * JSON text, a map or RequestParams before calling send() last. Only the list-of-maps constructor
 * that takes an id wraps the listener, routing responses through handleData to the caller.
 */
package cn.valmevex.mydoctor.framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiUpdateRequest<T> extends BaseHttpRequest {
    public ApiUpdateRequest(String url, String id, Entity data, HttpResponseHandler listener) {
        super(url.replace(":id", id), listener, 2);
        this.bodyText = JsonEntityMapper.toDateJson(data);
        this.send();
    }

    public ApiUpdateRequest(String url, Entity data, HttpResponseHandler listener) {
        super(url, listener, 2);
        this.bodyText = JsonEntityMapper.toDateJson(data);
        this.send();
    }

    public ApiUpdateRequest(String url, String id, RequestParams data, HttpResponseHandler listener) {
        super(url.replace(":id", id), listener, 2);
        this.requestParams = data;
        this.send();
    }

    public ApiUpdateRequest(String url, String id, Map<String, Object> data, HttpResponseHandler listener) {
        super(url.replace(":id", id), listener, 2);
        this.bodyParams = data;
        this.send();
    }

    public ApiUpdateRequest(String url, List<HashMap<String, Object>> data, HttpResponseHandler listener) {
        super(url, listener, 2);
        // Gson serializes the list of maps as a JSON array of objects.
        this.bodyText = new com.google.gson.Gson().toJson(data);
        this.send();
    }

    public ApiUpdateRequest(String url, RequestParams parameters, HttpResponseHandler listener) {
        super(url, listener, 2);
        this.requestParams = parameters;
        this.send();
    }

    /**
     * No body or params are set here; only the URL with the id substituted is sent.
     */
    public ApiUpdateRequest(String url, String id, HttpResponseHandler listener) {
        super(url.replace(":id", id), listener, 2);
        this.send();
    }

    public ApiUpdateRequest(String url, String id, List<Map<String, Object>> parameters, final HttpResponseHandler listener) {
        super(url.replace(":id", id), new HttpResponseHandler() {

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
        }, 2);
        this.bodyText = new com.google.gson.Gson().toJson(parameters);
        this.send();
    }
}
