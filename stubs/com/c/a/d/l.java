// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: the signed-in client. Sign-in never succeeds, so no instance is ever made.
package com.c.a.d;

import com.cloud.sdk.model.CloudClient;

public interface l extends CloudClient {
    /** The drive. */
    DriveRequestBuilder 人之初();

    /** The authenticator. */
    com.c.a.a.f U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
}
