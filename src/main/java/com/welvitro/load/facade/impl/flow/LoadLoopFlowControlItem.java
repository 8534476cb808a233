package com.welvitro.load.facade.impl.flow;

import com.welvitro.load.facade.LoadFlowContolItem;
import com.welvitro.load.facade.LoadTarget;

import java.util.UUID;

/**
 * Runs a scenario's targets from the initial to the final target the loop count times in all,
 * before the targets after it.
 */
public class LoadLoopFlowControlItem implements LoadFlowContolItem
{
	private final String id = UUID.randomUUID().toString();
	private volatile LoadTarget initialTarget;
	private volatile LoadTarget finalTarget;
	private volatile long loopCount;
	private volatile boolean disabled;

	public LoadLoopFlowControlItem( LoadTarget initialTarget, LoadTarget finalTarget, long loopCount )
	{
		this.initialTarget = initialTarget;
		this.finalTarget = finalTarget;
		this.loopCount = loopCount;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public LoadTarget getInitialTarget()
	{
		return initialTarget;
	}

	@Override
	public LoadTarget getFinalTarget()
	{
		return finalTarget;
	}

	public long getLoopCount()
	{
		return loopCount;
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void update( LoadTarget initialTarget, LoadTarget finalTarget, long loopCount, boolean disabled )
	{
		this.initialTarget = initialTarget;
		this.finalTarget = finalTarget;
		this.loopCount = loopCount;
		this.disabled = disabled;
	}
}
