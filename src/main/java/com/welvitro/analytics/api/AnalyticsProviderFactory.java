package com.welvitro.analytics.api;

/**
 * Creates the provider that the AnalyticsManager sends the tracked actions to.
 */
public interface AnalyticsProviderFactory {
    enum HandleType {
        MANDATORY, USER_ALLOWED
    }

    AnalyticsProvider allocateProvider();
}
