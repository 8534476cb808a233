/*
 * Undoes a migration by emptying the database directory, and lists that directory's top-level
 * entries as the migrated files.
 */
package com.welvitro.ready.db.h2.migration.impl;

import com.google.inject.Singleton;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.h2.migration.H2MigrationRollbackHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ReadyApiMigrationRollbackHandler implements H2MigrationRollbackHandler {
    private static final Logger logger = LoggerFactory.getLogger(ReadyApiMigrationRollbackHandler.class);

    @Override
    public void rollback() {
        try {
            // cleanDirectory deletes the contents recursively but keeps the directory itself; I/O
            // failures are only logged.
            FileUtils.cleanDirectory(ReadyApiPaths.readyApiDatabaseDir().toFile());
        } catch (IOException e) {
            logger.warn("Failed to delete migrated files for test history and dashboard databases");
        }
    }

    @Override
    public List<File> getMigratedFiles() {
        File dbDirectory = ReadyApiPaths.readyApiDatabaseDir().toFile();
        if (!dbDirectory.exists()) {
            return List.of();
        }
        // listFiles gives null when the path is not a readable directory, so null is replaced by
        // an empty array. The result is an unmodifiable list in whatever order listFiles returns.
        return List.of(Objects.requireNonNullElse(dbDirectory.listFiles(), new File[0]));
    }
}
