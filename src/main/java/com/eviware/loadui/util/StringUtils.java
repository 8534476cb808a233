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

	/**
	 * True for no map or an empty one.
	 */
	public static boolean isNullOrEmpty( java.util.Map<?, ?> map )
	{
		return map == null || map.isEmpty();
	}

	public static boolean hasContent( String value )
	{
		return value != null && !value.trim().isEmpty();
	}
}
