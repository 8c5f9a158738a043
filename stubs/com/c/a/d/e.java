// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: a page of children.
package com.c.a.d;

import java.util.List;

public interface e {
    /** Items on this page. */
    List<q> 人之初();

    /** Builder for the next page, or null. */
    g U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
}
