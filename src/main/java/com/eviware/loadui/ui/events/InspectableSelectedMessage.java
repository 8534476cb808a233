package com.eviware.loadui.ui.events;

import com.welvitro.loadui.view.inspectors.LoadUIInspectorPanel;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when an item of a load test is selected: the load module shows its inspector; null hides
 * the inspectors.
 */
public class InspectableSelectedMessage implements ReadyApiMessage
{
	private final LoadUIInspectorPanel inspector;

	public InspectableSelectedMessage( LoadUIInspectorPanel inspector )
	{
		this.inspector = inspector;
	}

	public LoadUIInspectorPanel getInspector()
	{
		return inspector;
	}
}
