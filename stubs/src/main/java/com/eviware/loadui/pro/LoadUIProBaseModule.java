// Stand-in for the load engine's pro-base module: nothing that the desktop screens take; the load tests run in this process (LoadTestFacadeImpl).
package com.eviware.loadui.pro;

import com.google.inject.AbstractModule;

public class LoadUIProBaseModule extends AbstractModule
{
	@Override
	protected void configure()
	{
	}
}
