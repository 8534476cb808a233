package com.eviware.loadui.impl.component;

/**
 * Helpers shared by the load components.
 */
public final class ComponentUtils
{
	private ComponentUtils()
	{
	}

	/**
	 * The length in milliseconds of the time unit named by a unit picker: "Sec", "Min" or "Hour".
	 */
	public static long timeUnitToMs( String unit )
	{
		switch( unit )
		{
		case "Sec":
			return 1000L;
		case "Min":
			return 60 * 1000L;
		case "Hour":
			return 60 * 60 * 1000L;
		default:
			throw new IllegalArgumentException( "Unknown time unit: " + unit );
		}
	}
}
