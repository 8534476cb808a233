/*
 * Generic store contract: list all, fetch by key, add returning the new key, delete one or all.
 */
package com.welvitro.ready.db.repository;

import java.util.List;

public interface Repository<ENTITY, KEY> {
    List<ENTITY> findAll();
    ENTITY findById(KEY id);
    KEY add(ENTITY entry);
    void delete(ENTITY entry);
    void deleteAll();
}
