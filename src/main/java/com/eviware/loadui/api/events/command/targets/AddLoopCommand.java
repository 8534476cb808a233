/*
 * Carries a request to add a loop to a scenario, running between a from target and a to target,
 * with a repeat count. The project identifier is passed in separately rather than taken from the
 * scenario, and all five values are stored by the constructor and read back through getters.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;

public class AddLoopCommand implements LoadUICommand
{

	private String projectId;
	private LoadScenario loadScenario;
	private LoadTarget fromLoadTarget;
	private LoadTarget toLoadTarget;
	/**
	 * A long stored as given, so a zero or negative count is not rejected here.
	 */
	private long loopCount;

	public AddLoopCommand( String projectId, LoadScenario loadScenario, LoadTarget fromLoadTarget,
			LoadTarget toLoadTarget, long loopCount )
	{
		this.projectId = projectId;
		this.loadScenario = loadScenario;
		this.fromLoadTarget = fromLoadTarget;
		this.toLoadTarget = toLoadTarget;
		this.loopCount = loopCount;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public LoadScenario getLoadScenario()
	{
		return loadScenario;
	}

	public LoadTarget getFromLoadTarget()
	{
		return fromLoadTarget;
	}

	public LoadTarget getToLoadTarget()
	{
		return toLoadTarget;
	}

	public long getLoopCount()
	{
		return loopCount;
	}
}
