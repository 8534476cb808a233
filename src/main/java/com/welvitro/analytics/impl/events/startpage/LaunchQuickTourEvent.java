package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class LaunchQuickTourEvent extends AnalyticsEvent {
    public LaunchQuickTourEvent() {
        super();
    }
}
