package com.welvitro.loadui.view.inspectors;

/**
 * The inspector shown when nothing of a load test is selected.
 */
public class EmptyInspector extends LoadUIInspectorPanel
{
	public EmptyInspector()
	{
		super( "Inspector", null );
	}
}
