/*
 * Stand-in for the load engine's statistics helper (no part holds the engine): moves statistics
 * between the statistic items that the screens pick and the chart groups that draw them.
 */
package com.eviware.loadui.impl.statistics;

import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticVariable;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.api.statistics.model.chart.line.LineSegment;
import com.eviware.loadui.api.statistics.model.chart.line.Segment;
import com.eviware.loadui.impl.statistics.model.ChartGroupImpl;
import com.eviware.loadui.util.statistics.StatisticItem;
import com.welvitro.load.facade.LoadTestFacade;

import java.util.ArrayList;
import java.util.List;

public class StatisticsHelper
{
	private static final String MONITORS_GROUP_TYPE = "Monitors";

	public static boolean isMonitorsGroupType( String groupType )
	{
		return MONITORS_GROUP_TYPE.equals( groupType );
	}

	/**
	 * The group draws the statistics of the items that still exist, in place of those it drew.
	 */
	@SuppressWarnings( "unchecked" )
	public static void statisticItemsToChartGroup( List<StatisticItem> items, ChartGroup chartGroup )
	{
		List<Statistic<Number>> statistics = new ArrayList<>();
		for( StatisticItem item : items )
		{
			Statistic<?> statistic = find( item );
			if( statistic != null )
				statistics.add( ( Statistic<Number> )statistic );
		}
		( ( ChartGroupImpl )chartGroup ).setStatistics( statistics );
	}

	/**
	 * Adds an item for each statistic that the group draws.
	 */
	public static void chartGroupToStatisticItems( ChartGroup chartGroup, List<StatisticItem> items )
	{
		for( Segment segment : ( ( LineChartView )chartGroup.getChartView() ).getSegments() )
			items.add( new StatisticItem( ( ( LineSegment )segment ).getStatistic() ) );
	}

	/**
	 * Drops the statistics whose holder no longer has them; true where the group now draws another
	 * number of statistics than shown.
	 */
	public static boolean removeInvalidStatistics( LoadTestFacade loadTestFacade, ChartGroup chartGroup, int shownCount )
	{
		List<StatisticItem> items = new ArrayList<>();
		chartGroupToStatisticItems( chartGroup, items );
		statisticItemsToChartGroup( items, chartGroup );
		return chartGroup.getChildCount() != shownCount;
	}

	private static Statistic<?> find( StatisticItem item )
	{
		if( item.getStatisticHolder() == null )
			return null;
		StatisticVariable variable = item.getStatisticHolder().getStatisticVariable( item.getVariableName() );
		return variable == null ? null : variable.getStatistic( item.getStatisticName(), item.getSourceName() );
	}
}
