// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: progress callback.
package com.c.a.b;

public interface e<T> extends c<T> {
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(long current, long max);
}
