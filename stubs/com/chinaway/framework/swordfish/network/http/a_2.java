// Stand-in for the maker's framework (not available): raised when a request cannot supply its
// headers or body.
package com.chinaway.framework.swordfish.network.http;

public class a_2 extends RuntimeException {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
