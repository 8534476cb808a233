package com.eviware.soapui.analytics;

import com.welvitro.analytics.AnalyticsManager;

/**
 * Tracks the user's actions in the desktop program through the one AnalyticsManager.
 */
public class Analytics {
    public static void trackAction(ReadyApiActions action, String... keyValuePairs) {
        trackAction(null, action, keyValuePairs);
    }

    public static void trackAction(AnalyticsManager.Category category, ReadyApiActions action, String... keyValuePairs) {
        com.welvitro.analytics.Analytics.trackAction(category, action.getActionName(), keyValuePairs);
    }
}
