package com.eviware.loadui.api.events.notify.test;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * Posted when a stopped load test has finished its last runs.
 */
public class TestCompletedNotification implements LoadUINotification
{
	private final String projectId;

	public TestCompletedNotification( String projectId )
	{
		this.projectId = projectId;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
