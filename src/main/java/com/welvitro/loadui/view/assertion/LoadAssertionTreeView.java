package com.welvitro.loadui.view.assertion;

/**
 * The tree of a load test's assertions.
 */
public class LoadAssertionTreeView
{
	/**
	 * The name an assertion on a statistic starts from: "variable: statistic", such as
	 * "TimeTaken: MAX".
	 */
	public static String getBaseAssertionName( String variableLabel, String statisticLabel )
	{
		return String.format( "%s: %s", variableLabel, statisticLabel );
	}
}
