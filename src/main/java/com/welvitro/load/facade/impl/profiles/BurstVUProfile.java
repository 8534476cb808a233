package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadProfileType;

public class BurstVUProfile extends AbstractLoadProfile
{
	private long baseVU = 5;
	private long burstVU = 10;
	private long baseDuration = 5;
	private long burstDuration = 10;
	private long waitTime = 1000;

	public BurstVUProfile( LoadProfileType type, String sceneItemId )
	{
		super( type, sceneItemId );
	}

	public long getBaseVU()
	{
		return baseVU;
	}

	public void setBaseVU( long baseVU )
	{
		this.baseVU = baseVU;
	}

	public long getBurstVU()
	{
		return burstVU;
	}

	public void setBurstVU( long burstVU )
	{
		this.burstVU = burstVU;
	}

	public long getBaseDuration()
	{
		return baseDuration;
	}

	public void setBaseDuration( long baseDuration )
	{
		this.baseDuration = baseDuration;
	}

	public long getBurstDuration()
	{
		return burstDuration;
	}

	public void setBurstDuration( long burstDuration )
	{
		this.burstDuration = burstDuration;
	}

	public long getWaitTime()
	{
		return waitTime;
	}

	public void setWaitTime( long waitTime )
	{
		this.waitTime = waitTime;
	}
}
