package com.welvitro.load.facade;

import com.eviware.loadui.api.statistics.Statistic;

/**
 * An assertion of a load test on one statistic: it fails when the statistic leaves its constraint.
 */
public interface LoadAssertion
{
	String getAssertionId();

	String getLabel();

	/**
	 * The assertion in a few words, such as "TimeTaken: MAX at most 800".
	 */
	String getShortDescription();

	Statistic<?> getStatistic();

	Object getConstraint();

	boolean isEnabled();

	/**
	 * True once a run has seen the statistic leave the constraint.
	 */
	boolean getFailed();
}
