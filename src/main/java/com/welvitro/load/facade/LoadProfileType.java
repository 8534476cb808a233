package com.welvitro.load.facade;

/**
 * A kind of load profile, such as a burst or a ramp.
 */
public interface LoadProfileType
{
	String getName();

	LoadGeneratorType getLoadGeneratorType();

	/**
	 * A profile of this type, with its default settings, for the scenario of that id.
	 */
	LoadProfile createProfile( String sceneItemId );
}
