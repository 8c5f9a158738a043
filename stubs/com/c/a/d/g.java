// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: children request builder.
package com.c.a.d;

public interface g {
    /** Request for the children. */
    ChildrenRequest U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();

    /** Child by id. */
    i U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String itemId);
}
