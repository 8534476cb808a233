package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIRunTestSuiteEvent extends AnalyticsEvent {
    public SoapUIRunTestSuiteEvent() {
        super();
    }
}
