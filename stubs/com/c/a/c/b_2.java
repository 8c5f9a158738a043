// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: client error.
package com.c.a.c;

import com.cloud.sdk.core.CloudException;

public class b_2 extends CloudException {
    public b_2(String message) {
        super(message);
    }
}
