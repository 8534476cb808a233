package com.eviware.loadui.api.base;

/**
 * The clock that the load components measure elapsed time with.
 */
public final class AbsoluteTime
{
	private AbsoluteTime()
	{
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}
}
