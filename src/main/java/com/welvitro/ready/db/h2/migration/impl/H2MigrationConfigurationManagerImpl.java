/*
 * Decides from a system property, a saved application setting and a status file whether the
 * migration check can be skipped, and records the outcome. The setting is checked before the
 * status file, which is read through the injected H2MigrationScriptFileManager. Marking success
 * writes only the setting, and cleanup then deletes the status file.
 */
package com.welvitro.ready.db.h2.migration.impl;

import com.eviware.soapui.settings.VersionUpdateSettings;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.db.h2.migration.H2MigrationConfigurationManager;
import com.welvitro.ready.db.h2.migration.MigrationProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages progress/success of the migration and ensures that global settings and migration file control
 * the current operation.
 * <p>
 * This class will also use system properties if set.
 */
@Singleton
public class H2MigrationConfigurationManagerImpl implements H2MigrationConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(H2MigrationConfigurationManagerImpl.class);
    private final H2MigrationScriptFileManager migrationScriptFileManager;

    @Inject
    public H2MigrationConfigurationManagerImpl(H2MigrationScriptFileManager migrationScriptFileManager) {
        this.migrationScriptFileManager = migrationScriptFileManager;
    }

    @Override
    public boolean shouldIgnoreMigration() {
        // The match is exact and case-sensitive, so an unset property (null), "TRUE" or "yes" all
        // return false.
        return "true".equals(MigrationProperties.IGNORE_MIGRATION.getProperty());
    }

    @Override
    public boolean wasMigrationPerformed() {
        // The default of false makes a missing setting fall through to the status file.
        if (ApplicationEnvironment.getSettings().getBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, false)) {
            return true;
        }
        // Status 0 in the migration file marks a successful migration
        if (migrationScriptFileManager.readStatus() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setMigrationPerformed() {
        ApplicationEnvironment.getSettings().setBoolean(VersionUpdateSettings.H2_MIGRATION_PERFORMED, true);
        // A save failure is only logged, and the caller carries on as if the flag had been stored.
        try {
            ApplicationEnvironment.saveSettings();
        } catch (Exception e) {
            logger.error("Failed to save settings", e);
        }
    }

    @Override
    public void cleanup() {
        final File migrationFile = migrationScriptFileManager.getMigrationFile();
        try {
            // deleteIfExists turns an absent file into a no-op; any other I/O error is logged with
            // the path and swallowed.
            Files.deleteIfExists(migrationFile.toPath());
        } catch (IOException e) {
            logger.warn("Failed to delete migration file: {}", migrationFile.getAbsolutePath());
        }
    }

}
