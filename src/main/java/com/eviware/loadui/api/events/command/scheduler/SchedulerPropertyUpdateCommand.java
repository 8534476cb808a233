/*
 * Carries one named scheduler property change for a LoadScenario, with the scenario, the property
 * name and its value set once by the constructor and exposed through getters.
 */
package com.eviware.loadui.api.events.command.scheduler;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;

public class SchedulerPropertyUpdateCommand implements LoadUICommand
{
	private final LoadScenario loadScenario;
	private final String propertyName;
	/**
	 * No check is made against propertyName, so any type or null is stored unchanged.
	 */
	private final Object propertyValue;

	public SchedulerPropertyUpdateCommand( LoadScenario loadScenario, String propertyName, Object propertyValue )
	{
		this.loadScenario = loadScenario;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public LoadScenario getLoadScenario()
	{
		return loadScenario;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public Object getPropertyValue()
	{
		return propertyValue;
	}
}
