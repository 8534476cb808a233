package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadProfileType;

public class RampUpVUProfile extends AbstractLoadProfile
{
	private long rampDuration = 10;
	private long waitTime = 1000;

	public RampUpVUProfile( LoadProfileType type, String sceneItemId )
	{
		super( type, sceneItemId );
	}

	public long getRampDuration()
	{
		return rampDuration;
	}

	public void setRampDuration( long rampDuration )
	{
		this.rampDuration = rampDuration;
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
