package com.eviware.loadui.api.events;

import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;

/**
 * An event about one target of a scenario.
 */
public abstract class LoadTargetAbstractEvent
{
	private final LoadTarget newTarget;
	private final LoadScenario scenario;

	public LoadTargetAbstractEvent( LoadTarget newTarget, LoadScenario scenario )
	{
		this.newTarget = newTarget;
		this.scenario = scenario;
	}

	public LoadTarget getNewTarget()
	{
		return newTarget;
	}

	public LoadScenario getScenario()
	{
		return scenario;
	}
}
