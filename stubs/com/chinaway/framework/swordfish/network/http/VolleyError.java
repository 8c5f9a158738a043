// Stand-in for the maker's framework (not available): the base error of its HTTP layer, built on
// the served Volley error so networkResponse (statusCode, data, headers) is Volley's.
package com.chinaway.framework.swordfish.network.http;

import com.android.volley.NetworkResponse;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError() {
        super();
    }

    public VolleyError(NetworkResponse response) {
        super(response);
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
