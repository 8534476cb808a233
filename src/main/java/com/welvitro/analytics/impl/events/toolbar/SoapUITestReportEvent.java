package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUITestReportEvent extends AnalyticsEvent {
    public SoapUITestReportEvent() {
        super();
    }
}
