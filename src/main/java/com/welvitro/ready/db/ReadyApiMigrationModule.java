/*
 * Wires the H2 migration check into Guice. The configuration manager and the orchestrator get
 * their implementations, and the two directory managers are collected into one injectable set. A
 * subclass supplies the remaining bindings through a hook that configure calls last.
 */
package com.welvitro.ready.db;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.ready.db.h2.migration.H2DatabaseDirectoryManager;
import com.welvitro.ready.db.h2.migration.H2MigrationConfigurationManager;
import com.welvitro.ready.db.h2.migration.H2MigrationOrchestrator;
import com.welvitro.ready.db.h2.migration.impl.H2MigrationConfigurationManagerImpl;
import com.welvitro.ready.db.h2.migration.impl.H2MigrationOrchestratorImpl;
import com.welvitro.ready.db.h2.migration.impl.LoadUIDatabaseDirectoryManager;
import com.welvitro.ready.db.h2.migration.impl.ReadyApiLegacyDatabaseDirectoryManager;

public abstract class ReadyApiMigrationModule extends AbstractModule {

    public abstract void bindViewImplementation(Binder binder);

    @Override
    protected void configure() {
        bind(H2MigrationConfigurationManager.class).to(H2MigrationConfigurationManagerImpl.class);
        // Eager binding means the orchestrator is built while the injector is created, and its
        // injected postConstruct runs orchestrate at that point.
        bind(H2MigrationOrchestrator.class).to(H2MigrationOrchestratorImpl.class).asEagerSingleton();
        Multibinder<H2DatabaseDirectoryManager> managerMultibinder = Multibinder.newSetBinder(binder(), H2DatabaseDirectoryManager.class);
        managerMultibinder.addBinding().to(LoadUIDatabaseDirectoryManager.class);
        managerMultibinder.addBinding().to(ReadyApiLegacyDatabaseDirectoryManager.class);
        // The orchestrator also needs an H2MigrationStatusView, which this module does not bind;
        // this hook receives the binder for that.
        bindViewImplementation(binder());
    }

}
