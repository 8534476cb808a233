package com.eviware.loadui.api.events.command.agents;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.agent.AbstractLoadAgent;

/**
 * Command to run a scenario of a load test on an agent.
 */
public class AgentRegisterScenarioCommand implements LoadUICommand
{
	private final String projectId;
	private final AbstractLoadAgent agent;
	private final LoadScenario scenario;

	public AgentRegisterScenarioCommand( String projectId, AbstractLoadAgent agent, LoadScenario scenario )
	{
		this.projectId = projectId;
		this.agent = agent;
		this.scenario = scenario;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public AbstractLoadAgent getAgent()
	{
		return agent;
	}

	public LoadScenario getScenario()
	{
		return scenario;
	}
}
