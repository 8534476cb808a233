package com.eviware.loadui.api.statistics;

/**
 * One value of a statistic, at a time in milliseconds since its run started.
 */
public interface DataPoint<T extends Number>
{
	long getTimestamp();

	T getValue();
}
