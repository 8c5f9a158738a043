package cn.valmevex.mydoctor.framework;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * GET request. Each constructor sends the request as soon as it is built, and passes 0 to the
 * base class. Parameters go into the query string; path ":id" is replaced literally.
 */
public class ApiRequest<T> extends BaseHttpRequest {

    public ApiRequest(String url, RequestParams params, HttpResponseHandler<T> handler) {
        super(url + queryString(params), handler, 0);
        this.send();
    }

    /**
     * paging gives the X-Page-Cursor and X-Page-Count headers.
     */
    public ApiRequest(String url, RequestParams params, NameCount paging, HttpResponseHandler<T> handler) {
        super(url + queryString(params), handler, 0);
        // Set before send(), because the headers are read while sending.
        this.paging = paging;
        this.send();
    }

    /**
     * cursor is the id of the last row already shown; null or empty asks for the first page.
     */
    public ApiRequest(String url, RequestParams params, String cursor, HttpResponseHandler<T> handler) {
        super(url + queryString(params), handler, 0);
        this.paging = pagingFor(cursor);
        this.send();
    }

    /**
     * The tags name the caller's progress views; this request shows none of its own.
     */
    public ApiRequest(String url, RequestParams params, String cursor, HttpResponseHandler<T> handler,
            String dialogTag, String loadingTag) {
        super(url + queryString(params), handler, 0);
        this.paging = pagingFor(cursor);
        this.send();
    }

    /**
     * query is appended as it is after the parameters, e.g. "&types=a&types=b" for a repeated key.
     */
    public ApiRequest(String url, RequestParams params, StringBuilder query, HttpResponseHandler<T> handler) {
        super(url + queryString(params) + query, handler, 0);
        this.send();
    }

    /**
     * id must not be null, or replace throws.
     */
    public ApiRequest(String url, String id, HttpResponseHandler<T> handler) {
        super(url.replace(":id", id), handler, 0);
        this.send();
    }

    public ApiRequest(String url, String id, RequestParams params, HttpResponseHandler<T> handler) {
        // ":id" is replaced before the query string is appended, so parameter values are kept as
        // they are.
        super(url.replace(":id", id) + queryString(params), handler, 0);
        this.send();
    }

    public ApiRequest(String url, String id, RequestParams params, NameCount paging, HttpResponseHandler<T> handler) {
        super(url.replace(":id", id) + queryString(params), handler, 0);
        this.paging = paging;
        this.send();
    }

    static String queryString(RequestParams params) {
        return params == null ? "" : params.toQueryString();
    }

    private static NameCount pagingFor(String cursor) {
        // A count of 0 leaves out X-Page-Count, so the server's page size applies.
        return StringUtils2.isNullOrEmpty(cursor) ? null : new NameCount(cursor, 0);
    }
}
