// Stand-in for the maker's framework (not available): the listener types callers hand to
// requests. They are the framework's n.a_2 / n.b_2 callbacks under readable names.
package com.chinaway.framework.swordfish.network.http;

public class Response {

    public interface Listener<T> extends n.a_2<T> {
        void onResponse(T response);

        @Override
        default void 人之初(T response) {
            onResponse(response);
        }
    }

    /**
     * A failure arrives at onErrorResponse(s), which passes it on to onErrorResponse(HttpError),
     * which passes it on to onErrorResponse(VolleyError), where it ends unless overridden. An
     * implementation overrides whichever of these it handles.
     */
    public interface ErrorListener extends n.b_2 {
        @Override
        default void onErrorResponse(VolleyError error) {
        }

        @Override
        default void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(s error) {
            onErrorResponse(error);
        }
    }
}
