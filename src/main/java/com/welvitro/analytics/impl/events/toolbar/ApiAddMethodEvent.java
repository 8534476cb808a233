package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class ApiAddMethodEvent extends AnalyticsEvent {
    public ApiAddMethodEvent() {
        super();
    }
}
