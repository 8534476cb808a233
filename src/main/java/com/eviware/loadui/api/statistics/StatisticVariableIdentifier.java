/*
 * Identifies a statistic variable by holder id, label, type and hash.
 */
package com.eviware.loadui.api.statistics;

public interface StatisticVariableIdentifier
{
	String getStatisticHolderId();
	
	String getVariableLabel();
	
	String getVariableType();
	
	String getHash();
}
