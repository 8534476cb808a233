package com.eviware.loadui.cmd;

import com.eviware.loadui.api.analytics.VirtualUserTracker;
import com.eviware.loadui.api.statistics.ProjectExecutionManager;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.impl.execution.VirtualUserTrackerImpl;
import com.eviware.loadui.impl.statistics.ProjectExecutionManagerImpl;
import com.eviware.loadui.impl.statistics.store.TestEventManagerImpl;
import com.google.inject.AbstractModule;

/**
 * The load engine's services for the command-line runner.
 */
public class LoadUICmdBaseModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( VirtualUserTracker.class ).to( VirtualUserTrackerImpl.class );
		bind( ProjectExecutionManager.class ).to( ProjectExecutionManagerImpl.class );
		bind( TestEventManager.class ).to( TestEventManagerImpl.class );
	}
}
