/*
 * Stand-in for the load engine's chart group (no part holds the engine): a group of statistics
 * drawn as lines, a line and a chart for each statistic.
 */
package com.eviware.loadui.impl.statistics.model;

import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.model.Chart;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.api.statistics.model.chart.line.LineSegment;
import com.eviware.loadui.api.statistics.model.chart.line.Segment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartGroupImpl implements ChartGroup, LineChartView
{
	private final StatisticsPageImpl page;
	private final List<StatisticSegment> segments = new CopyOnWriteArrayList<>();
	private String label;
	private String groupType = "";

	ChartGroupImpl( StatisticsPageImpl page, String label )
	{
		this.page = page;
		this.label = label;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public void setLabel( String label )
	{
		this.label = label;
	}

	@Override
	public String getGroupType()
	{
		return groupType;
	}

	@Override
	public void setGroupType( String groupType )
	{
		this.groupType = groupType;
	}

	@Override
	public LineChartView getChartView()
	{
		return this;
	}

	@Override
	public ChartGroup getChartGroup()
	{
		return this;
	}

	@Override
	public Collection<Segment> getSegments()
	{
		return new ArrayList<>( segments );
	}

	@Override
	public int getChildCount()
	{
		return segments.size();
	}

	@Override
	public Chart getChildAt( int index )
	{
		return segments.get( index );
	}

	@Override
	public void delete()
	{
		page.remove( this );
	}

	/**
	 * The group draws these statistics, in this order, in place of those it drew.
	 */
	public void setStatistics( List<Statistic<Number>> statistics )
	{
		List<StatisticSegment> newSegments = new ArrayList<>();
		for( Statistic<Number> statistic : statistics )
			newSegments.add( new StatisticSegment( statistic ) );
		segments.clear();
		segments.addAll( newSegments );
	}

	private static class StatisticSegment implements LineSegment, Chart
	{
		private final Statistic<Number> statistic;

		StatisticSegment( Statistic<Number> statistic )
		{
			this.statistic = statistic;
		}

		@Override
		public Statistic<Number> getStatistic()
		{
			return statistic;
		}
	}
}
