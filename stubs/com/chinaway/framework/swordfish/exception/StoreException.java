// Stand-in for the maker's framework (not available): a failure of its local store.
package com.chinaway.framework.swordfish.exception;

public class StoreException extends Exception {

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
