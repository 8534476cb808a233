/*
 * Notification naming the project, agent and scenario affected by an agent change, plus whether
 * the agent is a cloud agent. All four values are set once in the constructor, and the class only
 * reads them afterwards through its getters.
 */
package com.eviware.loadui.api.events.notify.agents;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * Notification indicating that Agent has been changed.
 *
 */
public class AgentChangedNotification implements LoadUINotification
{
	private String projectId;
	private String agentId;
	private String scenarioId;
	private boolean cloudAgent;

	public AgentChangedNotification( String projectId, String agentId, String scenarioId, boolean cloudAgent )
	{
		this.projectId = projectId;
		this.agentId = agentId;
		this.scenarioId = scenarioId;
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

	public String getScenarioId()
	{
		return scenarioId;
	}

	public boolean isCloudAgent()
	{
		return cloudAgent;
	}

}
