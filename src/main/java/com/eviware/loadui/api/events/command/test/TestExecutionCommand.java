/*
 * Command asking for a test run in one project to start or stop. The constructor fixes the project
 * id and the command type, and the two getters only read them back.
 */
package com.eviware.loadui.api.events.command.test;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class TestExecutionCommand implements LoadUICommand
{
	private String projectId;

	private final CommandType commandType;

	public enum CommandType
	{
		START_RUNNING, STOP_RUNNING
	}

	public TestExecutionCommand( String projectId, CommandType commandType )
	{
		this.projectId = projectId;
		this.commandType = commandType;
	}

	public CommandType getCommandType()
	{
		return commandType;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
