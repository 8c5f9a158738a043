package cn.valmevex.mydoctor.framework;

import java.util.Map;

/**
 * POST request whose answer is one object. It sends immediately and passes 1 to the base class.
 * The body map takes precedence over the request params for the sent bytes.
 */
public class ObjectApiRequest<T> extends BaseHttpRequest {

    public ObjectApiRequest(String url, RequestParams params, Map<String, Object> body, HttpResponseHandler<T> handler) {
        super(url, handler, 1);
        // Both fields are set before send() queues the request.
        this.requestParams = params;
        this.bodyParams = body;
        this.send();
    }
}
