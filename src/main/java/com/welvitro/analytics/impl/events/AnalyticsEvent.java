package com.welvitro.analytics.impl.events;

import java.util.Arrays;

/**
 * An event for AnalyticsManager.trackEvent: its class names the event, its values are the
 * parameters.
 */
public abstract class AnalyticsEvent {
    private final Object[] values;

    protected AnalyticsEvent(Object... values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
