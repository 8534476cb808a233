/*
 * Contract for running the migration check and describing the active implementation.
 */
package com.welvitro.ready.db.h2.migration;

public interface H2MigrationOrchestrator {

    void orchestrate();

    String getH2MigrationInfo();

}
