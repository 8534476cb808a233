/*
 * Carries a request to add one load target to a scenario. The project identifier is passed in
 * separately and is not checked against the scenario, unlike commands that read it through the
 * scenario's facade.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;

public class AddTargetToScenarioCommand implements LoadUICommand
{
	private String projectId;
	private LoadScenario loadScenario;
	private LoadTarget loadTarget;

	public AddTargetToScenarioCommand( String projectId, LoadScenario loadScenario, LoadTarget loadTarget )
	{
		this.projectId = projectId;
		this.loadScenario = loadScenario;
		this.loadTarget = loadTarget;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public LoadScenario getLoadScenario()
	{
		return loadScenario;
	}

	public LoadTarget getLoadTarget()
	{
		return loadTarget;
	}
}
