package com.welvitro.load.facade;

/**
 * The shape of a scenario's load over time.
 */
public interface LoadProfile
{
	LoadProfileType getType();

	String getSceneItemId();
}
