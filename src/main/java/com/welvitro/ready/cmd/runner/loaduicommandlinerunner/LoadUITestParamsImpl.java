package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import java.util.ArrayList;
import java.util.List;

/**
 * What the load test runner is asked to run.
 */
public class LoadUITestParamsImpl
{
	private String testName;
	private long limit;
	private final List<String> passedParams = new ArrayList<>();

	/**
	 * The load test to run; null runs the project's first.
	 */
	public String getTestName()
	{
		return testName;
	}

	public void setTestName( String testName )
	{
		this.testName = testName;
	}

	/**
	 * The run's length in seconds; 0 keeps each scenario's own time limit.
	 */
	public long getLimit()
	{
		return limit;
	}

	public void setLimit( long limit )
	{
		this.limit = limit;
	}

	public List<String> getPassedParams()
	{
		return passedParams;
	}
}
