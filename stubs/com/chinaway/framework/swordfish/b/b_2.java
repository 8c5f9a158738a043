// Stand-in for the maker's framework (not available): the exception every store operation
// throws. It is a DbException, DbAccessException and StoreException, so callers catch it under
// any of those names.
package com.chinaway.framework.swordfish.b;

import com.chinaway.framework.swordfish.exception.DbException;

public class b_2 extends DbException {

    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
