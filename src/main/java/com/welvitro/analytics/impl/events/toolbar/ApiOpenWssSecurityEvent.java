package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class ApiOpenWssSecurityEvent extends AnalyticsEvent {
    public ApiOpenWssSecurityEvent() {
        super();
    }
}
