package com.eviware.loadui.api.model;

/**
 * A scenario of a load test.
 */
public interface SceneItem extends CanvasItem
{
	/**
	 * Sets a limit of the scenario's run, such as "Time" in seconds.
	 */
	void setLimit( String name, long value );
}
