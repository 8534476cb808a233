// Stand-in for the load engine's reporting module: nothing that the desktop screens take; the load tests run in this process (LoadTestFacadeImpl).
package com.eviware.loadui;

import com.google.inject.AbstractModule;

public class LoadUIReportingModule extends AbstractModule
{
	@Override
	protected void configure()
	{
	}
}
