/*
 * Carries a request to create a scenario with the given name in the project identified by
 * projectId, storing both strings unchecked.
 */
package com.eviware.loadui.api.events.command.scenario;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class LoadScenarioCreateCommand implements LoadUICommand
{
	private String projectId;

	private String scenarioName;

	public LoadScenarioCreateCommand( String projectId, String scenarioName )
	{
		this.projectId = projectId;
		this.scenarioName = scenarioName;
	}

	public String getScenarioName()
	{
		return scenarioName;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
