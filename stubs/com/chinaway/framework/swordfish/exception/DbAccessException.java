// Stand-in for the maker's framework (not available): a failed read or write of its SQLite store.
package com.chinaway.framework.swordfish.exception;

public class DbAccessException extends StoreException {

    public DbAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
