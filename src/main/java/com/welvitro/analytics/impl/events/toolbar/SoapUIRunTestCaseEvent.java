package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIRunTestCaseEvent extends AnalyticsEvent {
    public SoapUIRunTestCaseEvent() {
        super();
    }
}
