package cn.valmevex.mydoctor.framework;

/**
 * GET request for one entity by id. It sends immediately and passes 0 to the base class. Path
 * ":id" is replaced literally; a null id throws.
 */
public class DetailRequest<T> extends BaseHttpRequest {

    public DetailRequest(String url, String id, ResponseCallback<T> callback) {
        super(url.replace(":id", id), callback, 0);
        this.send();
    }
}
