/*
 * Forwards two start-page clicks from JavaScript into analytics events, one of which carries the
 * clicked tutorial link.
 */
package com.welvitro.ready.functional.view.startpage;

import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.startpage.ClickTutorialLinkEvent;
import com.welvitro.analytics.impl.events.startpage.OpenRecentItemEvent;
import com.teamdev.jxbrowser.js.JsAccessible;

@JsAccessible
public class StarterPageAnalyticsCallback
{
	public static final String CALLBACK = "analyticsCallback";

	public void openRecentItem()
	{
		Analytics.getAnalyticsManager().trackEvent( new OpenRecentItemEvent() );
	}

	/**
	 * The link string is passed into the event as given.
	 */
	public void clickTutorialLink( String tutorialLink )
	{
		Analytics.getAnalyticsManager().trackEvent( new ClickTutorialLinkEvent( tutorialLink ) );
	}
}
