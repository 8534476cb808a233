/*
 * Stores only the scenario, the target identifier and the wanted index, and derives the project
 * and scenario identifiers from the scenario on each call.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;

/**
 * Command to request moving of target to specified position
 * 
 */
public class MoveTargetToPositionCommand implements LoadUICommand
{
	final LoadScenario scenario;
	final String targetId;
	/**
	 * No bounds check is made, so a negative or too large index is stored as given.
	 */
	final int newIndex;

	public MoveTargetToPositionCommand( LoadScenario scenario, String targetId, int newIndex )
	{
		this.targetId = targetId;
		this.newIndex = newIndex;
		this.scenario = scenario;
	}

	public String getProjectId()
	{
		// Read through the facade on each call, so a null scenario fails here rather than in the
		// constructor.
		return scenario.getLoadTestFacade().getProjectId();
	}

	public String getScenarioId()
	{
		return scenario.getId();
	}

	public LoadScenario getScenario()
	{
		return scenario;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public int getNewIndex()
	{
		return newIndex;
	}
}
