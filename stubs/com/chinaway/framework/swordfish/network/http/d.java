// Stand-in for the maker's framework (not available): timeout/retry policy of a request, the
// served Volley DefaultRetryPolicy.
package com.chinaway.framework.swordfish.network.http;

import com.android.volley.DefaultRetryPolicy;

public class d extends DefaultRetryPolicy {

    public d(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
