package com.welvitro.analytics.impl.events.integrations.git;

import com.welvitro.analytics.api.ParameterType;
import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class VcsConnectLocalRepoToRemoteRepoEvent extends AnalyticsEvent {
    public VcsConnectLocalRepoToRemoteRepoEvent(ParameterType.ProductArea productArea) {
        super(productArea);
    }
}
