package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadProfileType;

public class RampSequenceVUProfile extends AbstractLoadProfile
{
	private long baseVU = 0;
	private long rampUpDuration = 10;
	private long peakDuration = 10;
	private long rampDownDuration = 10;
	private long waitTime = 1000;

	public RampSequenceVUProfile( LoadProfileType type, String sceneItemId )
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

	public long getRampUpDuration()
	{
		return rampUpDuration;
	}

	public void setRampUpDuration( long rampUpDuration )
	{
		this.rampUpDuration = rampUpDuration;
	}

	public long getPeakDuration()
	{
		return peakDuration;
	}

	public void setPeakDuration( long peakDuration )
	{
		this.peakDuration = peakDuration;
	}

	public long getRampDownDuration()
	{
		return rampDownDuration;
	}

	public void setRampDownDuration( long rampDownDuration )
	{
		this.rampDownDuration = rampDownDuration;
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
