package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIAddTestCaseEvent extends AnalyticsEvent {
    public SoapUIAddTestCaseEvent() {
        super();
    }
}
