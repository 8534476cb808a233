/*
 * Stand-in for the load engine's statistic item (no part holds it): names one statistic of a
 * statistic holder, so a chart group can be filled with it.
 */
package com.eviware.loadui.util.statistics;

import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;

public class StatisticItem
{
	private final String variableName;
	private final String statisticName;
	private final String sourceName;
	private final StatisticHolder statisticHolder;
	private final Object param;

	public StatisticItem( Statistic<?> statistic )
	{
		this( statistic.getStatisticVariable().getLabel(), statistic.getLabel(), statistic.getSource(),
				statistic.getStatisticVariable().getStatisticHolder() );
	}

	public StatisticItem( String variableName, String statisticName, String sourceName, StatisticHolder statisticHolder )
	{
		this( variableName, statisticName, sourceName, statisticHolder, null );
	}

	/**
	 * param is what the caller keeps with the item, such as the name of the monitored server.
	 */
	public StatisticItem( String variableName, String statisticName, String sourceName, StatisticHolder statisticHolder,
			Object param )
	{
		this.variableName = variableName;
		this.statisticName = statisticName;
		this.sourceName = sourceName;
		this.statisticHolder = statisticHolder;
		this.param = param;
	}

	public String getVariableName()
	{
		return variableName;
	}

	public String getStatisticName()
	{
		return statisticName;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public StatisticHolder getStatisticHolder()
	{
		return statisticHolder;
	}

	public Object getParam()
	{
		return param;
	}
}
