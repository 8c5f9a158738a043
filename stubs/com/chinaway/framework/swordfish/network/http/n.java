// Stand-in for the maker's framework (not available): a parsed answer (result plus cache entry)
// and the two callback types requests report to.
package com.chinaway.framework.swordfish.network.http;

import com.android.volley.Cache;

public class n<T> {

    /** Receives a successfully parsed answer. */
    public interface a_2<T> {
        void 人之初(T response);
    }

    /**
     * Receives a failed request. Requests call onErrorResponse(s); that passes the failure on to
     * onErrorResponse(HttpError), then to onErrorResponse(VolleyError), and finally to the
     * listener's own handling in U2Fs...(s). An implementation overrides the level it handles and
     * may call super to continue down the chain.
     */
    public interface b_2 {
        void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(s error);

        default void onErrorResponse(s error) {
            onErrorResponse((HttpError) error);
        }

        default void onErrorResponse(HttpError error) {
            onErrorResponse((VolleyError) error);
        }

        default void onErrorResponse(VolleyError error) {
            U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(error instanceof s ? (s) error : new s(error));
        }
    }

    public final T result;
    public final Cache.Entry cacheEntry;

    private n(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    /** A successful answer; cacheEntry may be null when the answer must not be cached. */
    public static <T> n<T> U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(T result, Cache.Entry cacheEntry) {
        return new n<T>(result, cacheEntry);
    }
}
