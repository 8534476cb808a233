package com.welvitro.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static access to the one AnalyticsManager.
 */
public class Analytics {
    private static final AnalyticsManager analyticsManager = new AnalyticsManager();

    public static AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public static void trackAction(AnalyticsManager.Category category, String action, String... keyValuePairs) {
        analyticsManager.trackAction(category, action, toMap(keyValuePairs));
    }

    public static void trackLicenseData(String eventType, String... keyValuePairs) {
        analyticsManager.trackLicenseData(eventType, toMap(keyValuePairs));
    }

    public static void trackSessionStop() {
        analyticsManager.trackSessionStop();
    }

    /**
     * Pairs up "key1", "value1", "key2", "value2" ...; a last key without a value is dropped.
     */
    static Map<String, String> toMap(String... keyValuePairs) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            parameters.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return parameters;
    }
}
