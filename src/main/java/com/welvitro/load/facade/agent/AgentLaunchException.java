package com.welvitro.load.facade.agent;

/**
 * A cloud agent could not be started.
 */
public class AgentLaunchException extends Exception
{
	public AgentLaunchException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
