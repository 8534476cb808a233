package com.eviware.loadui.api.model;

/**
 * A load test project or one of its scenarios.
 */
public interface CanvasItem extends ModelItem
{
	ProjectItem getProject();
}
