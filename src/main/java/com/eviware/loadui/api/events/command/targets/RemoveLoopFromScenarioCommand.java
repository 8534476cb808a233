/*
 * Names the loop to remove by its component identifier within a LoadScenario. The project
 * identifier is supplied separately rather than derived from the scenario, and all values are
 * stored unchecked.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;

/**
 * 
 * Used to remove loop from scenario.
 * 
 */
public class RemoveLoopFromScenarioCommand implements LoadUICommand
{
	private String projectId;
	private LoadScenario scenario;
	private String loopComponentId;

	public RemoveLoopFromScenarioCommand( String projectId, LoadScenario scenario, String loopComponentId )
	{
		this.scenario = scenario;
		this.projectId = projectId;
		this.loopComponentId = loopComponentId;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public LoadScenario getScenario()
	{
		return scenario;
	}

	public String getLoopComponentId()
	{
		return loopComponentId;
	}
}
