// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: drive request builder (its own name is never written in the app).
package com.c.a.d;

public interface DriveRequestBuilder {
    /** Item by id. */
    i U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String itemId);

    /** Root item. */
    i U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
}
