// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: item request builder.
package com.c.a.d;

public interface i {
    /** Request for the item. */
    ItemRequest U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();

    /** Content of the item. */
    ContentRequestBuilder 性本善();

    /** Children of the item. */
    g 人之初();
}
