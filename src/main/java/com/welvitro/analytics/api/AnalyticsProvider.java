package com.welvitro.analytics.api;

import com.welvitro.analytics.AnalyticsManager;

import java.util.Map;

/**
 * Receives the tracked actions and licence data and hands them on to one target.
 */
public interface AnalyticsProvider {
    void trackAction(AnalyticsManager.Category category, String action, Map<String, String> parameters);

    void trackLicenseData(String eventType, Map<String, String> parameters);
}
