package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIRunProjectEvent extends AnalyticsEvent {
    public SoapUIRunProjectEvent() {
        super();
    }
}
