package com.welvitro.load.facade;

/**
 * How the load test's rate is shared by its scenarios: each runs the whole rate, or the rate is
 * split evenly among them.
 */
public enum LoadDistributionType
{
	EACH_SCENARIO, SPLIT_EVENLY
}
