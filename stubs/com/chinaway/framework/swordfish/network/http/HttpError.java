// Stand-in for the maker's framework (not available): an HTTP failure (no answer, or an answer
// with an error status) handed to Response.ErrorListener.
package com.chinaway.framework.swordfish.network.http;

import com.android.volley.NetworkResponse;

public class HttpError extends VolleyError {

    public HttpError(NetworkResponse response) {
        super(response);
    }
}
