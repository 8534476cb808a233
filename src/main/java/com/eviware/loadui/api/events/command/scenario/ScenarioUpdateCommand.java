/*
 * Carries the same scenario, name and value shape as the LoadScenario variant, but the scenario
 * here is a SceneItem from the model API.
 */
package com.eviware.loadui.api.events.command.scenario;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.eviware.loadui.api.model.SceneItem;

/**
 * 
 * Used to update scenario property.
 * 
 */
public class ScenarioUpdateCommand implements LoadUICommand
{
	private final SceneItem scenario;
	private final String propertyName;
	/**
	 * Held as a plain Object, so a receiver chooses the cast from propertyName, and null is kept
	 * as given.
	 */
	private final Object newValue;

	public ScenarioUpdateCommand( SceneItem scenario, String propertyName, Object newValue )
	{
		this.scenario = scenario;
		this.propertyName = propertyName;
		this.newValue = newValue;
	}

	public SceneItem getScenario()
	{
		return scenario;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public Object getNewValue()
	{
		return newValue;
	}
}
