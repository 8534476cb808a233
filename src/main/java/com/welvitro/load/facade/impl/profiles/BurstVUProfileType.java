package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadGeneratorType;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadProfileType;

/**
 * Virtual users alternating between a base and a burst level.
 */
public class BurstVUProfileType implements LoadProfileType
{
	@Override
	public String getName()
	{
		return "Burst";
	}

	@Override
	public LoadGeneratorType getLoadGeneratorType()
	{
		return LoadGeneratorType.VUS;
	}

	@Override
	public LoadProfile createProfile( String sceneItemId )
	{
		return new BurstVUProfile( this, sceneItemId );
	}
}
