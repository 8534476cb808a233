package com.welvitro.load.facade;

import com.eviware.loadui.api.statistics.Statistic;

/**
 * An assertion of a load test on one statistic: it fails when the statistic leaves its constraint.
 */
public interface LoadAssertion
{
	String getAssertionId();

	String getLabel();

	Statistic<?> getStatistic();

	Object getConstraint();
}
