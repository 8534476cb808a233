package com.welvitro.ready.ui.migration;

/**
 * Where the H2 driver that reads the old database files comes from.
 */
public enum H2DriverResolutionMode {
    /**
     * The driver jar shipped with a previous installation; the path is its installation folder.
     */
    PREVIOUS_READY_API,
    /**
     * The path is the driver jar itself.
     */
    PATH_TO_DRIVER,
    /**
     * The driver jar is downloaded; no path is needed.
     */
    DOWNLOAD_DRIVER
}
