/*
 * Callback the orchestrator invokes when unmigrated data is found and migration is not ignored.
 */
package com.welvitro.ready.db.h2.migration;

public interface H2MigrationStatusView {

    void displayConfirmIgnoreMigrationMessage();
}
