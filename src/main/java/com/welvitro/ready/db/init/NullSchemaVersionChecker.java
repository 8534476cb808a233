/*
 * Checker that reports every schema as incompatible and BROKEN, and whose upgrade does nothing, so
 * its reported state never changes.
 */
package com.welvitro.ready.db.init;

public class NullSchemaVersionChecker implements SchemaVersionChecker {
    @Override
    public boolean isCompatibleWithSchema() {
        return false;
    }

    @Override
    public DbState getStatus() {
        return DbState.BROKEN;
    }

    @Override
    public void upgrade() {

    }
}
