package com.eviware.loadui.api.execution;

import com.eviware.loadui.api.model.CanvasItem;

/**
 * A run of a load test.
 */
public interface TestExecution
{
	CanvasItem getCanvas();
}
