package com.welvitro.analytics.impl.events.wowwizard.security;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class CreateNewSecurityTestFromExistingEvent extends AnalyticsEvent {
    public CreateNewSecurityTestFromExistingEvent() {
        super();
    }
}
