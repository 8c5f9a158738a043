// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: result callback.
package com.c.a.b;

public interface c<T> {
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(T result);

    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 error);
}
