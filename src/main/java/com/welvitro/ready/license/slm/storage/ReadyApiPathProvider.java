package com.welvitro.ready.license.slm.storage;

import com.google.inject.Singleton;
import com.welvitro.ready.core.ReadyApiPaths;

import java.nio.file.Path;

/**
 * Keeps the token files in the program's data folder.
 */
@Singleton
public class ReadyApiPathProvider implements PathProvider {

    @Override
    public Path getTokenFilePath() {
        return ReadyApiPaths.readyApiDataDir();
    }
}
