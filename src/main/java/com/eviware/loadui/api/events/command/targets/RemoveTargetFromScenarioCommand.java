/*
 * Names the target to remove by its component identifier, not by a LoadTarget object. It also
 * holds the scenario containing the target and a separately supplied project identifier that is
 * not checked against that scenario.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;

/**
 * 
 * Used to remove target from scenario.
 * 
 */
public class RemoveTargetFromScenarioCommand implements LoadUICommand
{
	private String projectId;
	private LoadScenario scenario;
	private String targetComponentId;

	public RemoveTargetFromScenarioCommand( String projectId, LoadScenario scenario, String targetComponentId )
	{
		this.scenario = scenario;
		this.targetComponentId = targetComponentId;
		this.projectId = projectId;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public LoadScenario getScenario()
	{
		return scenario;
	}

	public String getTargetComponentId()
	{
		return targetComponentId;
	}

}
