package com.welvitro.ready.testserver.util;

/**
 * Holds ordering values for the server's filters and is not instantiable.
 */
public final class FilterPriorities {

    /**
     * Priority of the license filter.
     */
    public static final int LICENSE = 500;

    private FilterPriorities() {
        // not to be instantiated
    }
}
