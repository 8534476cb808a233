package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadProfileType;

public class RampSequenceRateProfile extends AbstractLoadProfile
{
	private long baseVU = 0;
	private long rampDuration = 10;
	private long peakDuration = 10;

	public RampSequenceRateProfile( LoadProfileType type, String sceneItemId )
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

	public long getRampDuration()
	{
		return rampDuration;
	}

	public void setRampDuration( long rampDuration )
	{
		this.rampDuration = rampDuration;
	}

	public long getPeakDuration()
	{
		return peakDuration;
	}

	public void setPeakDuration( long peakDuration )
	{
		this.peakDuration = peakDuration;
	}
}
