package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIRunDataTestStepEvent extends AnalyticsEvent {
    public SoapUIRunDataTestStepEvent(String testStepType) {
        super(testStepType);
    }
}
