package com.welvitro.analytics.impl.events.integrations.git.menu;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class DisconnectAccountEvent extends AnalyticsEvent {
    public DisconnectAccountEvent() {
        super();
    }
}
