package com.welvitro.ready.ui.migration;

/**
 * The chosen way to get the old H2 driver, with the path that goes with it (null for a download).
 */
public class H2DriverSource {
    private final H2DriverResolutionMode mode;
    private final String path;

    public H2DriverSource(H2DriverResolutionMode mode, String path) {
        this.mode = mode;
        this.path = path;
    }

    public H2DriverResolutionMode getMode() {
        return mode;
    }

    public String getPath() {
        return path;
    }
}
