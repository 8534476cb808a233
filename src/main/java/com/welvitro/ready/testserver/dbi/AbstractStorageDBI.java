/*
 * Base for storage classes: keeps the Jdbi instance passed at construction and hands it to
 * subclasses through getDBI.
 */
package com.welvitro.ready.testserver.dbi;

import org.jdbi.v3.core.Jdbi;

public abstract class AbstractStorageDBI {

    private final Jdbi jdbi;

    protected AbstractStorageDBI(Jdbi jdbi) {
        this.jdbi = jdbi;
    }

    protected Jdbi getDBI() {
        return jdbi;
    }
}
