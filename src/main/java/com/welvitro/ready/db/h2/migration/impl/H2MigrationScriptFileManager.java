/*
 * Reads the integer status stored in the first line of a file named migrated under the database
 * directory, and returns -1 when it cannot.
 */
package com.welvitro.ready.db.h2.migration.impl;

import com.google.inject.Singleton;
import com.welvitro.ready.core.ReadyApiPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the migration status stored in a special file in the database directory.
 */
@Singleton
public class H2MigrationScriptFileManager {

    public static final String MIGRATION_STATUS_FILENAME = "migrated";
    private static final Logger logger = LoggerFactory.getLogger(H2MigrationScriptFileManager.class);

    public int readStatus() {
        try (FileInputStream fis = new FileInputStream(getMigrationFile());
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
            String status = br.readLine();
            // An empty file gives null, and both null and text with spaces make parseInt throw, so
            // each ends up as -1. The reader uses the platform default charset.
            return Integer.parseInt(status);
        } catch (IOException | NumberFormatException e) {
            logger.info("Migration status file not found or corrupted. Assuming successful migration has not been performed yet.");
        }
        return -1;
    }

    public File getMigrationFile() {
        // The path is resolved on each call, not cached.
        return ReadyApiPaths.relativeToReadyApiDatabaseDir(MIGRATION_STATUS_FILENAME).toFile();
    }
}
