/*
 * Runs the migration check when created. It either prompts through the status view, or it marks
 * migration as done and deletes the status file. The configuration manager and the injected set of
 * directory managers supply the three conditions. The prompt path marks nothing, so the check
 * repeats the next time the orchestrator is created.
 */
package com.welvitro.ready.db.h2.migration.impl;

import com.google.inject.Inject;
import com.welvitro.ready.db.h2.migration.H2DatabaseDirectoryManager;
import com.welvitro.ready.db.h2.migration.H2MigrationConfigurationManager;
import com.welvitro.ready.db.h2.migration.H2MigrationOrchestrator;
import com.welvitro.ready.db.h2.migration.H2MigrationStatusView;

import java.util.Set;

public class H2MigrationOrchestratorImpl implements H2MigrationOrchestrator {

    private final H2MigrationStatusView migrationStatusView;
    private final H2MigrationConfigurationManager migrationConfigurationManager;
    private final Set<H2DatabaseDirectoryManager> databaseDirectoryManagers;

    @Inject
    public H2MigrationOrchestratorImpl(H2MigrationStatusView migrationStatusView,
                                       H2MigrationConfigurationManager migrationConfigurationManager,
                                       Set<H2DatabaseDirectoryManager> databaseDirectoryManagers) {
        this.migrationStatusView = migrationStatusView;
        this.migrationConfigurationManager = migrationConfigurationManager;
        this.databaseDirectoryManagers = databaseDirectoryManagers;
    }

    @Inject
    public void postConstruct() {
        orchestrate();
    }

    @Override
    public void orchestrate() {
        // The directories are scanned only when the property check and the performed check both
        // fail. Example: property unset, flag false, status file holding 1, and a non-empty
        // results folder make all three negations true, so the prompt is shown.
        if (!migrationConfigurationManager.shouldIgnoreMigration() && !migrationConfigurationManager.wasMigrationPerformed() && !isFreshStart()) {
            migrationStatusView.displayConfirmIgnoreMigrationMessage();
            return;
        }
        // From this point onward, we can mark migration status to suppress future checks
        migrationConfigurationManager.setMigrationPerformed();
        // At this point, migration is ignored, already performed or not needed, so the cleanup is needed
        migrationConfigurationManager.cleanup();
    }

    @Override
    public String getH2MigrationInfo() {
        return "[H2 Migration] manager class: " + this.getClass().getSimpleName();
    }

    /**
     * allMatch is true for an empty set. Each manager reports a missing directory as empty and an
     * I/O error as non-empty.
     */
    private boolean isFreshStart() {
        // Ensures that all orchestrated H2 database directories are empty
        return databaseDirectoryManagers.stream().allMatch(H2DatabaseDirectoryManager::isEmpty);
    }
}
