package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class OpenSampleProjectEvent extends AnalyticsEvent {
    public OpenSampleProjectEvent(String projectName) {
        super(projectName);
    }
}
