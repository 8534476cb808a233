/*
 * Carries a request to set one named property of a ProjectItem to a new value, with all three
 * parts fixed at construction and only read back.
 */
package com.eviware.loadui.api.events.command.project;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.eviware.loadui.api.model.ProjectItem;

public class ProjectPropertyUpdateCommand implements LoadUICommand
{
	private final ProjectItem projectItem;
	private final String propertyName;
	/**
	 * Typed as Object, so nothing here ties its type to propertyName, and null is stored as given.
	 */
	private final Object newValue;

	public ProjectPropertyUpdateCommand( ProjectItem projectItem, String propertyName, Object newValue )
	{
		this.projectItem = projectItem;
		this.propertyName = propertyName;
		this.newValue = newValue;
	}

	public ProjectItem getProjectItem()
	{
		return projectItem;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public Object getNewValue()
	{
		return newValue;
	}
}
