/*
 * Stand-in for the load engine's statistics page (no part holds the engine): the chart groups of a
 * load test, kept while the program runs.
 */
package com.eviware.loadui.impl.statistics.model;

import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.StatisticsPage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsPageImpl implements StatisticsPage
{
	private final List<ChartGroup> groups = new CopyOnWriteArrayList<>();

	@Override
	public List<ChartGroup> getChildren()
	{
		return groups;
	}

	/**
	 * Every group is drawn as lines, whatever type is asked for.
	 */
	@Override
	public ChartGroup createChartGroup( String type, String label )
	{
		ChartGroupImpl group = new ChartGroupImpl( this, label );
		groups.add( group );
		return group;
	}

	void remove( ChartGroup group )
	{
		groups.remove( group );
	}
}
