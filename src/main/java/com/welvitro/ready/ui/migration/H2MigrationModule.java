package com.welvitro.ready.ui.migration;

import com.google.inject.Binder;
import com.welvitro.ready.db.ReadyApiMigrationModule;
import com.welvitro.ready.db.h2.migration.H2MigrationRollbackHandler;
import com.welvitro.ready.db.h2.migration.H2MigrationStatusView;
import com.welvitro.ready.db.h2.migration.impl.ReadyApiMigrationRollbackHandler;

/**
 * The migration check of the desktop program, which asks through the upgrade dialogs.
 */
public class H2MigrationModule extends ReadyApiMigrationModule {

    @Override
    public void bindViewImplementation(Binder binder) {
        binder.bind(H2MigrationStatusView.class).to(H2MigrationDialogStatusView.class);
        binder.bind(H2MigrationRollbackHandler.class).to(ReadyApiMigrationRollbackHandler.class);
    }
}
