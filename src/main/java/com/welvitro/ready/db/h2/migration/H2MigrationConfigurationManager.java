/*
 * Contract for the ignore switch, the performed flag and status-file cleanup.
 */
package com.welvitro.ready.db.h2.migration;

public interface H2MigrationConfigurationManager {

    boolean shouldIgnoreMigration();

    boolean wasMigrationPerformed();

    void setMigrationPerformed();

    void cleanup();
}
