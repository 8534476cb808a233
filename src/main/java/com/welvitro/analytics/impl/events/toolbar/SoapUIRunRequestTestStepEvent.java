package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIRunRequestTestStepEvent extends AnalyticsEvent {
    public SoapUIRunRequestTestStepEvent(String testStepType) {
        super(testStepType);
    }
}
