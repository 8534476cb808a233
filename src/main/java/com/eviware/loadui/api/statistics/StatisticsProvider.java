package com.eviware.loadui.api.statistics;

/**
 * Basic provider interface for statistics. All interface implementations need
 * to declare the type of provider, i.e. whether the statistics are visualized
 * as table or chart.
 * 
 */
public interface StatisticsProvider
{
	
	/**
	 * Get the statistics provider type.
	 * 
	 * @return type to be displayed
	 */
	public StatisticsProviderType getStatisticsProviderType();
}
