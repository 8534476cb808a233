/*
 * Stand-in for the load engine's statistics page model (no part holds it): only the members that
 * the load screens call.
 */
package com.eviware.loadui.api.statistics.model.chart;

import com.eviware.loadui.api.statistics.model.ChartGroup;

/**
 * How a chart group is drawn.
 */
public interface ChartView
{
	ChartGroup getChartGroup();
}
