// Stand-in for the maker's framework (not available): a failed SQLite operation.
package com.chinaway.framework.swordfish.exception;

public class DbException extends com.chinaway.framework.swordfish.db.DbException {

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
