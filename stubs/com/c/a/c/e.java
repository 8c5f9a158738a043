// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: client configuration.
package com.c.a.c;

import com.c.a.a.f;
import com.c.a.g.Logger;

public class e {
    private final f authenticator;
    private final Logger logger = new Logger();

    e(f authenticator) {
        this.authenticator = authenticator;
    }

    /** Logger. */
    public Logger 习相远() {
        return logger;
    }
}
