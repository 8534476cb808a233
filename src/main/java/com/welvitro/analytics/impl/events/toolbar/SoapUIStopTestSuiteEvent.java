package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIStopTestSuiteEvent extends AnalyticsEvent {
    public SoapUIStopTestSuiteEvent() {
        super();
    }
}
