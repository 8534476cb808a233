/*
 * Holds no property name or value, unlike the single-property scheduler command, so the scenario
 * reference is the whole payload.
 */
package com.eviware.loadui.api.events.command.scheduler;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;

/**
 * 
 * Used to update scheduler properties.
 * 
 */
public class SchedulerUpdateCommand implements LoadUICommand
{
	private LoadScenario loadScenario;

	public SchedulerUpdateCommand( final LoadScenario loadScenario )
	{
		this.loadScenario = loadScenario;
	}

	public LoadScenario getLoadScenario()
	{
		return loadScenario;
	}
}
