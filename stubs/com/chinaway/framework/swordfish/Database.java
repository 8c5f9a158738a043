// Stand-in for the maker's framework (not available): the local SQLite store as the app's DAOs
// use it (an a_2 is one).
package com.chinaway.framework.swordfish;

import com.chinaway.framework.swordfish.a.c.e;
import com.chinaway.framework.swordfish.a.c.h;
import com.chinaway.framework.swordfish.b.b_2;

import java.util.List;

public interface Database {

    /** Every stored entity of the type (an empty list when none). */
    <T> List<T> findAll(Class<T> entityType) throws b_2;

    /** The entities the query selects. */
    <T> List<T> findAll(e query) throws b_2;

    /** Stores the entity (or each entity of a collection), replacing one with the same id. */
    void save(Object entity) throws b_2;

    /** Stores each entity, replacing a stored one with the same id. */
    void saveAll(List<?> entities) throws b_2;

    /** Deletes every stored entity of the type. */
    void deleteAll(Class<?> entityType) throws b_2;

    /** Deletes the entities of the type that match the conditions. */
    void delete(Class<?> entityType, h where) throws b_2;
}
