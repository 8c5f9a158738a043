// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: default client configuration factory.
package com.c.a.c;

import com.c.a.a.f;

public class c {
    public static e U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(f authenticator) {
        return new e(authenticator);
    }
}
