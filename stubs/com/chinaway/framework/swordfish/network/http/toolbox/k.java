// Stand-in for the maker's framework (not available): a request whose answer is the body as a
// String. It is a served Volley Request; Volley's hooks (headers, params, body, parsing,
// delivery) are passed on to the framework's own method names, which subclasses override.
package com.chinaway.framework.swordfish.network.http.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.chinaway.framework.swordfish.network.http.a_2;
import com.chinaway.framework.swordfish.network.http.i;
import com.chinaway.framework.swordfish.network.http.n;
import com.chinaway.framework.swordfish.network.http.s;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class k extends Request<String> {

    private final n.a_2<String> listener;
    private final n.b_2 errorListener;

    public k(int method, String url, n.a_2<String> listener, n.b_2 errorListener) {
        super(method, url, null);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Sets the timeout/retry policy. */
    public Request<?> U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RetryPolicy retryPolicy) {
        return setRetryPolicy(retryPolicy);
    }

    /** Whether the answer may be kept in the queue's cache. */
    public Request<?> U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(boolean shouldCache) {
        return setShouldCache(shouldCache);
    }

    /** The request URL. */
    public String 昔孟母() {
        return getUrl();
    }

    /** The HTTP method code (Volley's Request.Method values: 0 GET, 1 POST, 2 PUT, 3 DELETE...). */
    public int 教之道() {
        return getMethod();
    }

    /** Form parameters for the default body; none by default. */
    protected Map<String, String> 性本善() {
        return null;
    }

    /** Extra request headers; none by default. */
    public Map<String, String> 性相近() {
        return Collections.emptyMap();
    }

    /** The request body; by default the form-encoded parameters, or null without any. */
    public byte[] 习相远() {
        try {
            return super.getBody();
        } catch (AuthFailureError e) {
            throw new a_2(e.getMessage(), e);
        }
    }

    /** The Content-Type of the body. */
    public String 苟不教() {
        return super.getBodyContentType();
    }

    /** Turns the raw answer into its String body, decoded with the charset the answer names. */
    protected n<String> U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(i response) {
        String charset = charsetOf(response.性本善);
        String parsed;
        try {
            parsed = new String(response.人之初, charset);
        } catch (UnsupportedEncodingException ex) {
            parsed = new String(response.人之初);
        }
        return n.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(parsed, e.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response));
    }

    private static String charsetOf(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = 性相近();
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return 性本善();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return 习相远();
    }

    @Override
    public String getBodyContentType() {
        return 苟不教();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        n<String> parsed = U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(new i(response));
        if (parsed == null) {
            // The subclass refused the answer (e.g. an HTML page instead of API data).
            return Response.error(new ParseError(response));
        }
        return Response.success(parsed.result, parsed.cacheEntry);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.人之初(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error instanceof s ? (s) error : new s(error));
        }
    }
}
