package com.eviware.loadui.ui.view.scenario;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * Posted when the user clicks a scenario item: that item becomes the selected one.
 */
public class ScenarioItemSelectNotification implements LoadUINotification
{
	private final ScenarioItem scenarioItem;

	public ScenarioItemSelectNotification( ScenarioItem scenarioItem )
	{
		this.scenarioItem = scenarioItem;
	}

	public ScenarioItem getScenarioItem()
	{
		return scenarioItem;
	}
}
