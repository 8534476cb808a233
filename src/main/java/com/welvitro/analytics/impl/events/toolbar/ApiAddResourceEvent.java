package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class ApiAddResourceEvent extends AnalyticsEvent {
    public ApiAddResourceEvent() {
        super();
    }
}
