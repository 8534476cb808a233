package com.eviware.loadui.api.statistics;

import java.util.Collection;

/**
 * Something that has statistic variables, such as a scenario or a monitor.
 */
public interface StatisticHolder
{
	StatisticVariable getStatisticVariable( String label );

	Collection<Statistic.Descriptor> getDefaultStatistics();
}
