/*
 * Notification naming the project and the deleted agent, with a flag for a cloud agent. Unlike the
 * change notification it carries no scenario id, and its values are set only in the constructor.
 */
package com.eviware.loadui.api.events.notify.agents;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * Notification indicating that Agent has been deleted.
 *
 */
public class AgentDeletedNotification implements LoadUINotification
{
	private String projectId;
	private String agentId;
	private boolean cloudAgent;

	public AgentDeletedNotification( String projectId, String agentId, boolean cloudAgent )
	{
		this.projectId = projectId;
		this.agentId = agentId;
		this.cloudAgent = cloudAgent;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public String getAgentId()
	{
		return agentId;
	}

	public boolean isCloudAgent()
	{
		return cloudAgent;
	}

}
