package com.eviware.loadui.api.statistics;

import com.eviware.loadui.api.statistics.store.Execution;

/**
 * One statistic of a statistic variable, such as the average of its values, for one source.
 */
public interface Statistic<T extends Number>
{
	String getLabel();

	String getSource();

	StatisticVariable getStatisticVariable();

	/**
	 * The values of a run from start to end (milliseconds), in time order; interval 0 gives every
	 * value.
	 */
	Iterable<DataPoint<T>> getPeriod( long start, long end, int interval, Execution execution );

	/**
	 * Names a statistic without holding it.
	 */
	interface Descriptor
	{
		String getStatisticVariableLabel();

		String getStatisticLabel();

		String getSource();
	}
}
