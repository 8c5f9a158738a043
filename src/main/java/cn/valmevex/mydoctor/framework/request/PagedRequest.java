/*
 * Builds requests with method value 0 and the request's query string appended to the URL,
 * optionally carrying paging that becomes X-Page headers. Every constructor submits through
 * init().
 */
package cn.valmevex.mydoctor.framework.request;

import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;

/**
 * 创建一个分页的Get请求
 */
public class PagedRequest extends CustomHttpRequest {

    public PagedRequest(String url, RequestParams requestParams, CustomHttpResponseListener listener) {
        // The query string is appended before normalizeUrl runs, so a relative URL still gets the
        // server prefix.
        super(url + requestParams.toQueryString(), listener, 0);
        init();
    }

    public PagedRequest(String url, RequestParams requestParams, NameCount paging, CustomHttpResponseListener listener) {
        super(url + requestParams.toQueryString(), listener, 0);
        this.paging = paging;
        init();
    }

    /**
     * Delegates to the three-argument constructor, which has already called init() and submitted
     * the request. The cursor paging with count 10, url, body and the listener's paging are
     * therefore all set after submission.
     */
    public PagedRequest(String url, RequestParams requestParams, String cursor, CustomHttpResponseListener listener, String storedUrl, String body) {
        this(url, requestParams, listener);
        this.paging = new NameCount(cursor, 10);
        this.url = storedUrl;
        this.body = body;
        listener.setPaging(paging);
    }
}
