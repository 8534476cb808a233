/*
 * Replaces the migration bindings with fixed, inert instances. The configuration manager reports
 * not ignored but already performed, and its writes do nothing. The orchestrator neither checks
 * nor prompts, and the status view does nothing.
 */
package com.welvitro.ready.db.h2.migration.impl;

import com.google.inject.AbstractModule;
import com.welvitro.ready.db.h2.migration.H2MigrationConfigurationManager;
import com.welvitro.ready.db.h2.migration.H2MigrationOrchestrator;
import com.welvitro.ready.db.h2.migration.H2MigrationStatusView;

public class MockedMigrationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(H2MigrationConfigurationManager.class).toInstance(
                new H2MigrationConfigurationManager() {
                    @Override
                    public boolean shouldIgnoreMigration() {
                        return false;
                    }

                    @Override
                    public boolean wasMigrationPerformed() {
                        // With this answer, the logic in H2MigrationOrchestratorImpl.orchestrate
                        // would take the mark-and-clean path, which here does nothing.
                        return true;
                    }

                    @Override
                    public void setMigrationPerformed() {

                    }

                    @Override
                    public void cleanup() {

                    }
                }
        );
        bind(H2MigrationOrchestrator.class).toInstance(
                new H2MigrationOrchestrator() {
                    @Override
                    public void orchestrate() {

                    }

                    @Override
                    public String getH2MigrationInfo() {
                        // Returns null rather than a description, so callers that print it see
                        // null.
                        return null;
                    }
                }
        );
        // A lambda works here because H2MigrationStatusView has a single abstract method.
        bind(H2MigrationStatusView.class).toInstance(
                () -> {

                }
        );
    }
}
