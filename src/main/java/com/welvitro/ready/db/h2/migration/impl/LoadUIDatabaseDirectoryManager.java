/*
 * Reports whether the LoadUI results directory holds any entries. It uses the path from a UI
 * setting when present, and otherwise loadui/results under the data directory.
 */
package com.welvitro.ready.db.h2.migration.impl;

import com.eviware.soapui.settings.UISettings;
import com.google.inject.Singleton;
import com.welvitro.ready.core.ApplicationEnvironment;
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
public class LoadUIDatabaseDirectoryManager implements H2DatabaseDirectoryManager {

    private static final Logger logger = LoggerFactory.getLogger(LoadUIDatabaseDirectoryManager.class);

    @Override
    public Path getDirectoryPath() {
        String settingsPath = ApplicationEnvironment.getSettings().getString(UISettings.LOADUI_STATISTIC_RESULTS_PATH_PROPERTY, null);
        if (settingsPath != null) {
            return Path.of(settingsPath);
        }
        return ReadyApiPaths.relativeToReadyApiDataDir("loadui", "results");
    }

    @Override
    public boolean isEmpty() {
        File databaseDirectory = getDirectoryPath().toFile();
        // A missing path or a plain file counts as empty, meaning there is nothing there to
        // migrate.
        if (!databaseDirectory.exists() || !databaseDirectory.isDirectory()) {
            return true;
        }

        // Files.list is lazy, so findFirst reads at most one entry, and any entry at all makes the
        // directory non-empty. Closing the stream releases the directory handle.
        try (Stream<Path> paths = Files.list(databaseDirectory.toPath())) {
            return paths.findFirst().isEmpty();
        } catch (IOException e) {
            logger.warn("Failed to check if LoadUI database directory is empty");
            // A failure counts as non-empty, so the orchestrator prompts rather than assuming a
            // fresh start.
            return false;
        }
    }
}
