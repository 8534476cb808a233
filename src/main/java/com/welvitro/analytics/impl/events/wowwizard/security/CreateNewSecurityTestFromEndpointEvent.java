package com.welvitro.analytics.impl.events.wowwizard.security;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class CreateNewSecurityTestFromEndpointEvent extends AnalyticsEvent {
    public CreateNewSecurityTestFromEndpointEvent() {
        super();
    }
}
