// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: content request builder (its own name is never written in the app).
package com.c.a.d;

public interface ContentRequestBuilder {
    StreamRequest U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
}
