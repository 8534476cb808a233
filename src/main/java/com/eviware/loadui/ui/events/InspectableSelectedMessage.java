package com.eviware.loadui.ui.events;

import com.welvitro.loadui.view.inspectors.LoadUIInspectorPanel;

/**
 * Posted when an item of a load test is selected: the load module shows its inspector; null hides
 * the inspectors.
 */
public class InspectableSelectedMessage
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
