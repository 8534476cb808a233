package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadGeneratorType;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadProfileType;

/**
 * Arrivals per second ramping up to the load test's rate, holding it and ramping down, repeated.
 */
public class RampSequenceRateProfileType implements LoadProfileType
{
	@Override
	public String getName()
	{
		return "Ramp Sequence Rate";
	}

	@Override
	public LoadGeneratorType getLoadGeneratorType()
	{
		return LoadGeneratorType.RATE;
	}

	@Override
	public LoadProfile createProfile( String sceneItemId )
	{
		return new RampSequenceRateProfile( this, sceneItemId );
	}
}
