package com.eviware.loadui.ui.utils;

import com.eviware.loadui.ui.events.InspectableSelectedMessage;
import com.welvitro.loadui.view.inspectors.EmptyInspector;
import com.welvitro.loadui.view.inspectors.LoadUIInspectorPanel;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the inspector of what a page of a load test has selected, in the load module's inspector
 * pane (the module shows what is posted while it is active).
 */
public class LoadUIInspectorHelper
{
	private static final Map<String, LoadUIInspectorHelper> helpers = new ConcurrentHashMap<>();

	public static LoadUIInspectorHelper getHelperForTest( String projectId )
	{
		return helpers.computeIfAbsent( projectId, id -> new LoadUIInspectorHelper() );
	}

	public void showInspector( String page, LoadUIInspectorPanel inspector )
	{
		ReadyApiCoreModule.getEventBus().postAsync( new InspectableSelectedMessage( inspector ) );
	}

	public void showEmptyInspector( String page )
	{
		showInspector( page, new EmptyInspector() );
	}
}
