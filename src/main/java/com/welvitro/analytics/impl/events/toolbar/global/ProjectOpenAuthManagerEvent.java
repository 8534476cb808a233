package com.welvitro.analytics.impl.events.toolbar.global;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class ProjectOpenAuthManagerEvent extends AnalyticsEvent {
    public ProjectOpenAuthManagerEvent() {
        super();
    }
}
