/*
 * Notification carrying only a project id, signalling a change in the state of that project's
 * assertions.
 */
package com.eviware.loadui.api.events.notify.assertion;

import com.eviware.loadui.api.events.notify.LoadUINotification;

public class AssertionsStateChangeNotification implements LoadUINotification
{
	private String projectId;

	public AssertionsStateChangeNotification( String projectId )
	{
		this.projectId = projectId;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
