// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: the client and its builder; sign-in reports an error to the callback.
package com.c.a.d;

import android.app.Activity;

import com.c.a.c.b_2;

public class y {
    public static class a_2 {
        private com.c.a.c.e config;

        /** Takes the client configuration. */
        public a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.e config) {
            this.config = config;
            return this;
        }

        /** Signs in and builds the client: not available here. */
        public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Activity activity, com.c.a.b.c<l> callback) {
            if (callback != null) {
                callback.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(new b_2("OneDrive sign-in is not available"));
            }
        }
    }
}
