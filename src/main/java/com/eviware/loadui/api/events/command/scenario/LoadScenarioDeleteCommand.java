/*
 * Carries a request to delete the scenario identified by scenarioId from the project identified by
 * projectId, storing both identifiers unchecked.
 */
package com.eviware.loadui.api.events.command.scenario;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class LoadScenarioDeleteCommand implements LoadUICommand
{
	private String projectId;

	private String scenarioId;

	public LoadScenarioDeleteCommand( String projectId, String scenarioId )
	{
		this.projectId = projectId;
		this.scenarioId = scenarioId;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public String getScenarioId()
	{
		return scenarioId;
	}
}
