// Stand-in for the load engine's project item: the load test's rate, warm-up and distribution.
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.model.ProjectItem;
import com.welvitro.load.facade.LoadDistributionType;

import java.util.UUID;

public class LoadProjectItem implements ProjectItem
{
	private final String id = UUID.randomUUID().toString();
	private volatile long rate = 10;
	private volatile long heatUpTime;
	private volatile LoadDistributionType distributionType = LoadDistributionType.EACH_SCENARIO;
	private volatile boolean completed = true;

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public ProjectItem getProject()
	{
		return this;
	}

	@Override
	public boolean isCompleted()
	{
		return completed;
	}

	void setCompleted( boolean completed )
	{
		this.completed = completed;
	}

	@Override
	public void setHeatUpTime( long seconds )
	{
		heatUpTime = seconds;
	}

	public long getHeatUpTime()
	{
		return heatUpTime;
	}

	@Override
	public void setRate( long rate )
	{
		this.rate = rate;
	}

	public long getRate()
	{
		return rate;
	}

	public LoadDistributionType getLoadDistributionType()
	{
		return distributionType;
	}

	public void setLoadDistributionType( LoadDistributionType distributionType )
	{
		this.distributionType = distributionType;
	}
}
