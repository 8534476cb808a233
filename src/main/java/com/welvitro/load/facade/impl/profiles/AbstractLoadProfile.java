package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadProfileType;

/**
 * What all profiles hold: their type and their scenario. Durations are in seconds, wait times in
 * milliseconds; the peak load is the load test's rate.
 */
public abstract class AbstractLoadProfile implements LoadProfile
{
	private final LoadProfileType type;
	private final String sceneItemId;

	protected AbstractLoadProfile( LoadProfileType type, String sceneItemId )
	{
		this.type = type;
		this.sceneItemId = sceneItemId;
	}

	@Override
	public LoadProfileType getType()
	{
		return type;
	}

	@Override
	public String getSceneItemId()
	{
		return sceneItemId;
	}
}
