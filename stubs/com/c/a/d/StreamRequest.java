// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: content stream request (its own name is never written in the app).
package com.c.a.d;

import java.io.InputStream;

public interface StreamRequest {
    /** Downloads the content. */
    InputStream U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();

    /** Uploads the content. */
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(byte[] content, com.c.a.b.e<q> callback);
}
