package com.welvitro.ready.dashboard;

import com.welvitro.ready.core.Core;

/**
 * Whether the dashboard stores and shows run results.
 */
public class DashboardServices {

    private DashboardServices() {
    }

    public static boolean isDashboardEnabled() {
        return Core.isDashboardEnabled();
    }

    /**
     * With the dashboard switched off its screen still opens, but no results are collected.
     */
    public static DashboardMode getDashboardMode() {
        return isDashboardEnabled() ? DashboardMode.ENABLED : DashboardMode.DATA_COLLECTION_DISABLED;
    }
}
