package com.eviware.loadui.api.statistics;

/**
 * A measured quantity, such as the time taken, with its statistics.
 */
public interface StatisticVariable
{
	String getLabel();

	StatisticHolder getStatisticHolder();

	Statistic<?> getStatistic( String statisticName, String source );
}
