/*
 * Stand-in for the load engine's statistics page model (no part holds it): only the members that
 * the load screens call.
 */
package com.eviware.loadui.api.statistics.model.chart.line;

import com.eviware.loadui.api.statistics.Statistic;

/**
 * A line that draws one statistic.
 */
public interface LineSegment extends Segment
{
	Statistic<Number> getStatistic();
}
