/*
 * Command asking for transaction logging to be switched on or off for one project. It carries the
 * project id and the flag that isOn reports.
 */
package com.eviware.loadui.api.events.command.transactionLog;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class TurnTransactionLogCommand implements LoadUICommand
{
	private String projectId;
	private boolean on;

	public TurnTransactionLogCommand( String projectId, boolean on )
	{
		this.projectId = projectId;
		this.on = on;
	}

	public boolean isOn()
	{
		return on;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
