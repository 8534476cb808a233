package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadGeneratorType;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadProfileType;

/**
 * Virtual users ramping up to the load test's rate, then holding it.
 */
public class RampUpVUProfileType implements LoadProfileType
{
	@Override
	public String getName()
	{
		return "Ramp Up";
	}

	@Override
	public LoadGeneratorType getLoadGeneratorType()
	{
		return LoadGeneratorType.VUS;
	}

	@Override
	public LoadProfile createProfile( String sceneItemId )
	{
		return new RampUpVUProfile( this, sceneItemId );
	}
}
