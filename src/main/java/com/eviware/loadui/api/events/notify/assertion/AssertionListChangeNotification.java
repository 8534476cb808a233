/*
 * Notification carrying only a project id, signalling a change to that project's assertion list.
 */
package com.eviware.loadui.api.events.notify.assertion;

import com.eviware.loadui.api.events.notify.LoadUINotification;

public class AssertionListChangeNotification implements LoadUINotification
{
	private String projectId;

	public AssertionListChangeNotification( String projectId )
	{
		this.projectId = projectId;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
