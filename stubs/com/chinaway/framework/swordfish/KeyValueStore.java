// Stand-in for the maker's framework (not available): the local SQLite store as the search
// history uses it (an a_2 is one).
package com.chinaway.framework.swordfish;

import com.chinaway.framework.swordfish.b.b_2;

public interface KeyValueStore {

    /** Stores the entity (or each entity of a collection), replacing one with the same id. */
    void save(Object entity) throws b_2;
}
