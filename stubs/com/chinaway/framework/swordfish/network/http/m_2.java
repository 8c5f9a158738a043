// Stand-in for the maker's framework (not available): the request queue, the served Volley
// RequestQueue (its dispatcher threads send the requests).
package com.chinaway.framework.swordfish.network.http;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class m_2 extends RequestQueue {

    public m_2(Cache cache, Network network) {
        super(cache, network);
    }

    /** Queues a request for sending. */
    public <T> Request<T> U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Request<T> request) {
        return add(request);
    }
}
