/*
 * Contract for judging whether the database schema fits the code, reporting its state, and
 * upgrading it.
 */
package com.welvitro.ready.db.init;

public interface SchemaVersionChecker {
    boolean isCompatibleWithSchema();
    DbState getStatus();
    void upgrade();

    public enum DbState {
        TOO_OLD, TOO_NEW, BROKEN, COMPATIBLE
    }

}
