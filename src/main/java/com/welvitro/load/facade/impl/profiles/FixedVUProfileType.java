package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadGeneratorType;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadProfileType;

/**
 * A fixed number of virtual users: the load test's rate.
 */
public class FixedVUProfileType implements LoadProfileType
{
	@Override
	public String getName()
	{
		return "Fixed";
	}

	@Override
	public LoadGeneratorType getLoadGeneratorType()
	{
		return LoadGeneratorType.VUS;
	}

	@Override
	public LoadProfile createProfile( String sceneItemId )
	{
		return new FixedVUProfile( this, sceneItemId );
	}
}
