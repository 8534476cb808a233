/*
 * A statistic variable tied to a test step label and a variable name.
 */
package com.eviware.loadui.api.statistics;

public interface TestStepStatisticVariable extends StatisticVariable
{
	static final String SEPARATOR = ":";
	
	String getTestStepLabel();
	
	String getVariableName();
}
