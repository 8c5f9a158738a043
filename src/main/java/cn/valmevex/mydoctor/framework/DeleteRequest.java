package cn.valmevex.mydoctor.framework;

/**
 * DELETE request. Each constructor sends immediately and passes 3 to the base class. A DELETE
 * carries no body, so parameters go into the query string.
 */
public class DeleteRequest<T> extends BaseHttpRequest {

    public DeleteRequest(String url, RequestParams params, HttpResponseHandler<T> handler) {
        super(url + ApiRequest.queryString(params), handler, 3);
        this.send();
    }

    /**
     * Path ":id" is replaced literally. A null id throws.
     */
    public DeleteRequest(String url, String id, HttpResponseHandler<T> handler) {
        super(url.replace(":id", id), handler, 3);
        this.send();
    }
}
