package com.eviware.loadui.api.statistics;

import java.util.List;

/**
 * A provider for a list of statistics providers.
 *  
 */
public interface StatisticListProvider
{
	/**
	 * Each element declares CHART or TABLE through getStatisticsProviderType.
	 */
	List<StatisticsProvider> getStatisticsProviders();
	}
