package com.welvitro.analytics.impl.events.project.adding;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class CancelEvent extends AnalyticsEvent {
    public CancelEvent(String tabName) {
        super(tabName);
    }
}
