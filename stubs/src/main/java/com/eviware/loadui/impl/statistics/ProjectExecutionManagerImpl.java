// Stand-in for the load engine's execution store: each load test keeps its own runs.
package com.eviware.loadui.impl.statistics;

import com.eviware.loadui.api.statistics.ProjectExecutionManager;
import com.google.inject.Singleton;

@Singleton
public class ProjectExecutionManagerImpl implements ProjectExecutionManager
{
	public void init()
	{
	}
}
