package com.welvitro.ready.cmd;

/**
 * The name of the command-line runner that this process runs.
 */
public final class RunnerProductInfo
{
	private static volatile String runnerName;

	private RunnerProductInfo()
	{
	}

	public static void setRunnerName( String name )
	{
		runnerName = name;
	}

	public static String getRunnerName()
	{
		return runnerName;
	}
}
