package com.eviware.loadui.api.events.notify.test;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.eviware.loadui.api.model.CanvasItem;

/**
 * Posted when a load test has stopped, by its end or by a user.
 */
public class TestStoppedNotification implements LoadUINotification
{
	private final CanvasItem canvasItem;

	public TestStoppedNotification( CanvasItem canvasItem )
	{
		this.canvasItem = canvasItem;
	}

	public CanvasItem getCanvasItem()
	{
		return canvasItem;
	}

	public String getSourceItemId()
	{
		return canvasItem.getId();
	}
}
