package com.welvitro.ready.ui.migration;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.welvitro.ready.db.h2.migration.H2MigrationStatusView;

/**
 * Asks at start how the old databases are upgraded. When the user leaves the upgrade, the program
 * ends and the question comes again at the next start.
 */
public class H2MigrationDialogStatusView implements H2MigrationStatusView {

    private final Provider<H2MigrationScriptExecutionManager> executionManager;

    @Inject
    public H2MigrationDialogStatusView(Provider<H2MigrationScriptExecutionManager> executionManager) {
        this.executionManager = executionManager;
    }

    @Override
    public void displayConfirmIgnoreMigrationMessage() {
        H2MigrationScriptFormDialog dialog = new H2MigrationScriptFormDialog(executionManager.get());
        dialog.setVisible(true);
        boolean upgradeConfirmed = dialog.isUpgradeConfirmed();
        dialog.dispose();
        if (!upgradeConfirmed) {
            System.exit(0);
        }
    }
}
