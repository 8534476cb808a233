package com.welvitro.ready.db.h2.migration;

import java.nio.file.Path;

/**
 * Database directory manager is responsible for managing a specific H2 database directory.
 * It provides information if the directory is empty or not.
 */
public interface H2DatabaseDirectoryManager {

    /**
     * Directory whose contents decide whether a start counts as fresh.
     */
    Path getDirectoryPath();

    boolean isEmpty();

}
