package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class OpenRecentItemEvent extends AnalyticsEvent {
    public OpenRecentItemEvent() {
        super();
    }
}
