package com.welvitro.load.facade;

/**
 * How a profile sets the load: by arrivals per second or by concurrent virtual users.
 */
public enum LoadGeneratorType
{
	RATE( "Rate" ), VUS( "VUs" );

	private final String simpleLabel;

	LoadGeneratorType( String simpleLabel )
	{
		this.simpleLabel = simpleLabel;
	}

	public String getSimpleLabel()
	{
		return simpleLabel;
	}
}
