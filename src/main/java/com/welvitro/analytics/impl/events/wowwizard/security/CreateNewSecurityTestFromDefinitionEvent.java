package com.welvitro.analytics.impl.events.wowwizard.security;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class CreateNewSecurityTestFromDefinitionEvent extends AnalyticsEvent {
    public CreateNewSecurityTestFromDefinitionEvent() {
        super();
    }
}
