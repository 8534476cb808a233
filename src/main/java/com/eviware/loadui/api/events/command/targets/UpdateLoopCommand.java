/*
 * Carries new settings for the existing loop identified by loopId: its scenario, its from and to
 * targets, its repeat count and a disabled flag. All are set together by the constructor. Unlike
 * AddLoopCommand, no project identifier is stored.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;

public class UpdateLoopCommand implements LoadUICommand
{
	private LoadScenario loadScenario;
	private String loopId;
	private LoadTarget fromLoadTarget;
	private LoadTarget toLoadTarget;
	/**
	 * Stored as given, with no range check on zero or negative counts.
	 */
	private long loopCount;
	private boolean disabled;

	public UpdateLoopCommand( LoadScenario loadScenario, String loopId, LoadTarget fromLoadTarget,
			LoadTarget toLoadTarget, long loopCount, boolean disabled )
	{
		this.loadScenario = loadScenario;
		this.loopId = loopId;
		this.fromLoadTarget = fromLoadTarget;
		this.toLoadTarget = toLoadTarget;
		this.loopCount = loopCount;
		this.disabled = disabled;
	}

	public String getProjectId()
	{
		// Read through the scenario's facade on each call, so a null scenario passed to the
		// constructor only fails here.
		return loadScenario.getLoadTestFacade().getProjectId();
	}

	public LoadScenario getScenario()
	{
		return loadScenario;
	}

	public String getLoopId()
	{
		return loopId;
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

	/**
	 * Returns the flag exactly as the constructor received it.
	 */
	public boolean getDisabled()
	{
		return disabled;
	}
}
