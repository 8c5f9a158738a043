// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: children request (its own name is never written in the app).
package com.c.a.d;

public interface ChildrenRequest {
    /** Lists a page of children. */
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.b.c<e> callback);

    /** Creates a child. */
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(q item, com.c.a.b.c<q> callback);
}
