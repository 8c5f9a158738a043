// Stand-in for the maker's framework (not available): the error every request delivers. It wraps
// the error the served Volley reported and keeps its response also in the framework's own form.
package com.chinaway.framework.swordfish.network.http;

public class s extends HttpError {

    /** The response that came with the error, or null when none arrived (timeout, no connection). */
    public final i U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$;

    public s(com.android.volley.VolleyError cause) {
        super(cause == null ? null : cause.networkResponse);
        if (cause != null) {
            initCause(cause);
        }
        U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$ = networkResponse == null ? null : new i(networkResponse);
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (message == null && getCause() != null) {
            message = getCause().getMessage();
        }
        return message;
    }
}
