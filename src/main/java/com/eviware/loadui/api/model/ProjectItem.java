package com.eviware.loadui.api.model;

/**
 * The load test itself: its load rate, warm-up time and run state.
 */
public interface ProjectItem extends CanvasItem
{
	boolean isCompleted();

	/**
	 * The warm-up time in seconds.
	 */
	void setHeatUpTime( long seconds );

	/**
	 * The number of virtual users, or arrivals per second, that the profiles shape.
	 */
	void setRate( long rate );

	long getRate();
}
