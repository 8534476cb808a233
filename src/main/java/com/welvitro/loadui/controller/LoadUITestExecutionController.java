package com.welvitro.loadui.controller;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.welvitro.load.facade.LoadTestFacade;

/**
 * Controls the run of a load test: cancelling ends it at once, without waiting for the virtual
 * users that are still running.
 */
public class LoadUITestExecutionController
{
	private final LoadTestFacade loadTestFacade;

	public LoadUITestExecutionController( LoadTestFacade loadTestFacade )
	{
		this.loadTestFacade = loadTestFacade;
	}

	public void cancel()
	{
		if( loadTestFacade instanceof LoadTestFacadeImpl )
			( (LoadTestFacadeImpl)loadTestFacade ).abortTest();
		else
			loadTestFacade.stopTest();
	}

	public boolean isCompleted()
	{
		return loadTestFacade.getProjectItem().isCompleted();
	}
}
