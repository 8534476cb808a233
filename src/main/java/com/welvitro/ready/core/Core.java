package com.welvitro.ready.core;

/**
 * Switches of the core features.
 */
public class Core {
    public static final String DASHBOARD_DISABLED_PROPERTY = "readyapi.dashboard.disabled";

    /**
     * The dashboard is on unless -Dreadyapi.dashboard.disabled=true.
     */
    public static boolean isDashboardEnabled() {
        return !Boolean.getBoolean(DASHBOARD_DISABLED_PROPERTY);
    }
}
