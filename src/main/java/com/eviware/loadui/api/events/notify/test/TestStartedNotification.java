package com.eviware.loadui.api.events.notify.test;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.eviware.loadui.api.model.CanvasItem;

/**
 * Posted when a load test has started.
 */
public class TestStartedNotification implements LoadUINotification
{
	private final CanvasItem canvasItem;

	public TestStartedNotification( CanvasItem canvasItem )
	{
		this.canvasItem = canvasItem;
	}

	public CanvasItem getCanvasItem()
	{
		return canvasItem;
	}

	public String getCanvasItemId()
	{
		return canvasItem.getId();
	}
}
