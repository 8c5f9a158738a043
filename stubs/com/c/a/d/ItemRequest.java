// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: item request (its own name is never written in the app).
package com.c.a.d;

public interface ItemRequest {
    /** Gets the item. */
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.b.c<q> callback);

    /** Deletes the item. */
    void 人之初(com.c.a.b.c<Void> callback);
}
