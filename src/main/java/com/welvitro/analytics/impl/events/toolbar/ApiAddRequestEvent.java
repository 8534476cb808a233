package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class ApiAddRequestEvent extends AnalyticsEvent {
    public ApiAddRequestEvent(String requestType) {
        super(requestType);
    }
}
