package com.welvitro.load.facade;

/**
 * Whether a load test may start; a dialog that asks the user sets it.
 */
public class CheckStartTestResult
{
	private boolean allowStart;

	public boolean isAllowStart()
	{
		return allowStart;
	}

	public void setAllowStart( boolean allowStart )
	{
		this.allowStart = allowStart;
	}
}
