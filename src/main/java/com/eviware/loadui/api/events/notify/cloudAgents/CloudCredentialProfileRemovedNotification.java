/*
 * Notification naming a project and a removed cloud credential profile by id. Both values are
 * final and set only in the constructor, and it carries the ids only, not the profile itself.
 */
package com.eviware.loadui.api.events.notify.cloudAgents;

import com.eviware.loadui.api.events.notify.LoadUINotification;

public class CloudCredentialProfileRemovedNotification implements LoadUINotification
{
	private final String projectId;
	private final String credentialProfileId;

	public CloudCredentialProfileRemovedNotification( String projectId, String credentialProfileId )
	{
		this.projectId = projectId;
		this.credentialProfileId = credentialProfileId;
	}

	public String getProjectId()
	{
		return this.projectId;
	}

	public String getCredentialProfileId()
	{
		return this.credentialProfileId;
	}

}
