package com.welvitro.analytics.impl.events.project.adding;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class AddDefinitionEvent extends AnalyticsEvent {
    public AddDefinitionEvent(Object definitionType) {
        super(definitionType);
    }
}
