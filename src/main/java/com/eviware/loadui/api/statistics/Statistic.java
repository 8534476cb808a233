package com.eviware.loadui.api.statistics;

/**
 * One statistic of a statistic variable, such as the average of its values, for one source.
 */
public interface Statistic<T extends Number>
{
	String getLabel();

	String getSource();

	StatisticVariable getStatisticVariable();

	/**
	 * Names a statistic without holding it.
	 */
	interface Descriptor
	{
		String getStatisticVariableLabel();

		String getStatisticLabel();

		String getSource();
	}
}
