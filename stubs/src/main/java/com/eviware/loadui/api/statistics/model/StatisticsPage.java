/*
 * Stand-in for the load engine's statistics page model (no part holds it): only the members that
 * the load screens call.
 */
package com.eviware.loadui.api.statistics.model;

import java.util.List;

/**
 * The statistics page of a load test: its chart groups, in order.
 */
public interface StatisticsPage
{
	List<ChartGroup> getChildren();

	ChartGroup createChartGroup( String type, String label );
}
