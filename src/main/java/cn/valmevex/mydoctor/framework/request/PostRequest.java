/*
 * Builds requests with method value 1 and submits them at once through init(). The JSON body is
 * the body map when one is given, otherwise requestBody's map.
 */
package cn.valmevex.mydoctor.framework.request;

import cn.valmevex.mydoctor.framework.RequestParams;

import java.util.Map;

/**
 * 创建一个Post请求
 */
public class PostRequest extends CustomHttpRequest {

    public PostRequest(String url, RequestParams requestBody, Map<String, Object> body, CustomHttpResponseListener listener) {
        super(url, listener, 1);
        // requestBody still feeds 性本善() even when the body map supplies the JSON payload.
        this.requestBody = requestBody;
        this.params = body;
        init();
    }

    public PostRequest(String url, RequestParams requestBody, CustomHttpResponseListener listener) {
        super(url, listener, 1);
        this.requestBody = requestBody;
        init();
    }
}
