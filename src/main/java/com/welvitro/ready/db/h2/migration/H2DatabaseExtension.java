package com.welvitro.ready.db.h2.migration;

/**
 * Extensions of H2 database files, including the dot prefix.
 */
public enum H2DatabaseExtension {
    /**
     * Old legacy database data store extension
     */
    LEGACY(".h2.db"),
    /**
     * Modern MVStore extension
     */
    MODERN(".mv.db"),
    /**
     * Trace log file that H2 writes beside a database.
     */
    TRACE(".trace.db");

    private final String name;

    H2DatabaseExtension(String name) {
        this.name = name;
    }

    /**
     * Includes the leading dot: "test" + MODERN.getName() gives "test.mv.db".
     */
    public String getName() {
        return name;
    }
}
