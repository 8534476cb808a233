package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.impl.events.AnalyticsEvent;

public class ClickTutorialLinkEvent extends AnalyticsEvent {
    public ClickTutorialLinkEvent(String tutorialLink) {
        super(tutorialLink);
    }
}
