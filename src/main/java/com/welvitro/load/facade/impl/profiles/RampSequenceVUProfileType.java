package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadGeneratorType;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadProfileType;

/**
 * Virtual users ramping up to the load test's rate, holding it and ramping down, repeated.
 */
public class RampSequenceVUProfileType implements LoadProfileType
{
	@Override
	public String getName()
	{
		return "Ramp Sequence";
	}

	@Override
	public LoadGeneratorType getLoadGeneratorType()
	{
		return LoadGeneratorType.VUS;
	}

	@Override
	public LoadProfile createProfile( String sceneItemId )
	{
		return new RampSequenceVUProfile( this, sceneItemId );
	}
}
