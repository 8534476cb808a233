// Stand-in for the load engine's global execution store: the current execution is the run of the
// load test that started last.
package com.eviware.loadui.impl.statistics;

import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.api.statistics.store.ExecutionManager;

public class ExecutionManagerImpl implements ExecutionManager
{
	public static volatile Execution current;

	@Override
	public Execution getCurrentExecution()
	{
		return current;
	}
}
