package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIAddTestSuiteEvent extends AnalyticsEvent {
    public SoapUIAddTestSuiteEvent() {
        super();
    }
}
