/*
 * Pairs a LoadScenario with a property name and its new value so a receiver can apply one change,
 * with all three parts final and set once by the constructor.
 */
package com.eviware.loadui.api.events.command.scenario;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;

/**
 * 
 * Used to update scenario property.
 * 
 */
public class LoadScenarioUpdateCommand implements LoadUICommand
{
	private final LoadScenario scenario;
	private final String propertyName;
	/**
	 * Held as a plain Object with no check against propertyName, so a receiver must cast it
	 * itself, and null passes through.
	 */
	private final Object newValue;

	public LoadScenarioUpdateCommand( LoadScenario scenario, String propertyName, Object newValue )
	{
		this.scenario = scenario;
		this.propertyName = propertyName;
		this.newValue = newValue;
	}

	public LoadScenario getScenario()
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
