package com.welvitro.analytics.impl.events.integrations.git.account;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class AccountConnectionError extends AnalyticsEvent {
    public AccountConnectionError(boolean enterprise) {
        super(enterprise);
    }
}
