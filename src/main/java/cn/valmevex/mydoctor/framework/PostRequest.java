package cn.valmevex.mydoctor.framework;

/**
 * POST request with the params as its JSON body. It sends immediately and passes 1 to the base
 * class.
 */
public class PostRequest<T> extends BaseHttpRequest {

    public PostRequest(String url, RequestParams params, HttpResponseHandler<T> handler) {
        super(url, handler, 1);
        this.requestParams = params;
        this.send();
    }
}
