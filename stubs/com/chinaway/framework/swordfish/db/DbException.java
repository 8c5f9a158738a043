// Stand-in for the maker's framework (not available): a failed SQLite operation.
package com.chinaway.framework.swordfish.db;

import com.chinaway.framework.swordfish.exception.DbAccessException;

public class DbException extends DbAccessException {

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
