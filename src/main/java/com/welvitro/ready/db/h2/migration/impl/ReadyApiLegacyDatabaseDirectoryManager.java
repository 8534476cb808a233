/*
 * Reports whether the db folder under the data directory holds any entries, using the same rules
 * as the LoadUI manager.
 */
package com.welvitro.ready.db.h2.migration.impl;

import com.google.inject.Singleton;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.h2.migration.H2DatabaseDirectoryManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ReadyApiLegacyDatabaseDirectoryManager implements H2DatabaseDirectoryManager {

    private static final Logger logger = LoggerFactory.getLogger(ReadyApiLegacyDatabaseDirectoryManager.class);

    @Override
    public Path getDirectoryPath() {
        return ReadyApiPaths.relativeToReadyApiDataDir("db");
    }

    @Override
    public boolean isEmpty() {
        File databaseDirectory = getDirectoryPath().toFile();
        // A missing path or a plain file counts as empty.
        if (!databaseDirectory.exists() || !databaseDirectory.isDirectory()) {
            return true;
        }

        try (Stream<Path> paths = Files.list(databaseDirectory.toPath())) {
            // Only the first entry is read from the lazy listing, and the stream is closed to
            // release the handle.
            return paths.findFirst().isEmpty();
        } catch (IOException e) {
            logger.warn("Failed to check if old database directory is empty");
            // Returning false makes the orchestrator treat this as existing data and prompt.
            return false;
        }
    }
}
