package com.welvitro.ready.license.slm.storage;

import java.nio.file.Path;

/**
 * The folder that holds the token files.
 */
public interface PathProvider {
    Path getTokenFilePath();
}
