// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: an item (file or folder).
package com.c.a.d;

import com.cloud.sdk.model.CloudItem;

public class q extends CloudItem {
    /** Id. */
    public String U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$;
    /** Name. */
    public String 人之初;
    /** Folder facet; set for folders. */
    public c 性本善;
}
