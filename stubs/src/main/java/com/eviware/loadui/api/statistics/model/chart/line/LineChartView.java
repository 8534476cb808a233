/*
 * Stand-in for the load engine's statistics page model (no part holds it): only the members that
 * the load screens call.
 */
package com.eviware.loadui.api.statistics.model.chart.line;

import com.eviware.loadui.api.statistics.model.chart.ChartView;

import java.util.Collection;

/**
 * A chart group drawn as lines, one segment a statistic.
 */
public interface LineChartView extends ChartView
{
	Collection<Segment> getSegments();
}
