package com.welvitro.load.facade;

/**
 * A loop over a scenario's targets, from its initial to its final target.
 */
public interface LoadFlowContolItem
{
	LoadTarget getInitialTarget();

	LoadTarget getFinalTarget();
}
