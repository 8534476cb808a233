package com.welvitro.ready.dashboard;

/**
 * Whether the dashboard collects run results.
 */
public enum DashboardMode {
    ENABLED,
    DATA_COLLECTION_DISABLED
}
