/*
 * Stand-in for the load engine's statistics page model (no part holds it): only the members that
 * the load screens call.
 */
package com.eviware.loadui.api.statistics.model;

import com.eviware.loadui.api.statistics.model.chart.ChartView;

/**
 * A group of charts on the statistics page, shown as one graph or table.
 */
public interface ChartGroup
{
	String getLabel();

	void setLabel( String label );

	String getGroupType();

	void setGroupType( String groupType );

	ChartView getChartView();

	int getChildCount();

	Chart getChildAt( int index );

	void delete();
}
