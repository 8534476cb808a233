package com.welvitro.analytics.impl.events.toolbar.global;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class ProjectOpenWssSecurityEvent extends AnalyticsEvent {
    public ProjectOpenWssSecurityEvent() {
        super();
    }
}
