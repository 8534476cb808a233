// Stand-in for the load engine's base module: the test events, the virtual user tracker, the projects' runs and the test runner.
package com.eviware.loadui.impl;

import com.google.inject.AbstractModule;
import com.eviware.loadui.api.analytics.VirtualUserTracker;
import com.eviware.loadui.api.execution.TestRunner;
import com.eviware.loadui.impl.execution.TestRunnerImpl;
import com.eviware.loadui.api.statistics.ProjectExecutionManager;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.impl.execution.VirtualUserTrackerImpl;
import com.eviware.loadui.impl.statistics.ProjectExecutionManagerImpl;
import com.eviware.loadui.impl.statistics.store.TestEventManagerImpl;

public class LoadUIBaseModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( TestEventManager.class ).to( TestEventManagerImpl.class );
		bind( VirtualUserTracker.class ).to( VirtualUserTrackerImpl.class );
		bind( ProjectExecutionManager.class ).to( ProjectExecutionManagerImpl.class );
		bind( TestRunner.class ).toInstance( TestRunnerImpl.INSTANCE );
	}
}
