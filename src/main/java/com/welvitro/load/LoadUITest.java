package com.welvitro.load;

import com.welvitro.load.facade.LoadTestFacade;

/**
 * A load test of a project.
 */
public interface LoadUITest
{
	LoadTestFacade getLoadTestFacade();
}
