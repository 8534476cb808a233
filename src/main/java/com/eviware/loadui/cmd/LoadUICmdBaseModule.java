package com.eviware.loadui.cmd;

import com.eviware.loadui.api.analytics.VirtualUserTracker;
import com.eviware.loadui.api.statistics.ProjectExecutionManager;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.impl.execution.VirtualUserTrackerImpl;
import com.eviware.loadui.impl.statistics.ProjectExecutionManagerImpl;
import com.eviware.loadui.impl.statistics.store.TestEventManagerImpl;
import com.google.inject.AbstractModule;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * The load engine's services for the command-line runner, and the licence managers of the modules
 * whose licence lets it run.
 */
public class LoadUICmdBaseModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( VirtualUserTracker.class ).to( VirtualUserTrackerImpl.class );
		bind( ProjectExecutionManager.class ).to( ProjectExecutionManagerImpl.class );
		bind( TestEventManager.class ).to( TestEventManagerImpl.class );
		install( new HeadlessLicenseInitializerModule( LicensedModule.LoadUI, LicensedModule.ReadyAPIBundle ) );
	}
}
