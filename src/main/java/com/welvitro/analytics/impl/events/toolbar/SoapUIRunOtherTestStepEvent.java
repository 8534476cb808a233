package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class SoapUIRunOtherTestStepEvent extends AnalyticsEvent {
    public SoapUIRunOtherTestStepEvent(String testStepType) {
        super(testStepType);
    }
}
