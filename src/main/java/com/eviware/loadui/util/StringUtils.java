package com.eviware.loadui.util;

/**
 * String checks of the load screens.
 */
public final class StringUtils
{
	private StringUtils()
	{
	}

	public static boolean isNullOrEmpty( String value )
	{
		return value == null || value.isEmpty();
	}

	public static boolean hasContent( String value )
	{
		return value != null && !value.trim().isEmpty();
	}
}
