package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadProfileType;

public class FixedVUProfile extends AbstractLoadProfile
{
	private long interval = 1000;

	public FixedVUProfile( LoadProfileType type, String sceneItemId )
	{
		super( type, sceneItemId );
	}

	public long getInterval()
	{
		return interval;
	}

	public void setInterval( long interval )
	{
		this.interval = interval;
	}
}
