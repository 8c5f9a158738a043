// Stand-in for the maker's framework (not available): a raw HTTP answer (status, body, headers),
// the served Volley NetworkResponse under the framework's field names.
package com.chinaway.framework.swordfish.network.http;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class i extends NetworkResponse {

    /** HTTP status code. */
    public final int U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$;
    /** Raw body bytes. */
    public final byte[] 人之初;
    /** Response headers, looked up without regard to case. */
    public final Map<String, String> 性本善;

    public i(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified,
                response.networkTimeMs);
        U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$ = statusCode;
        人之初 = data;
        性本善 = headers;
    }
}
