// Stand-in for the load engine's components module: nothing that the desktop screens take; the load tests run in this process (LoadTestFacadeImpl).
package com.eviware.loadui.impl.component;

import com.google.inject.AbstractModule;

public class LoadUIComponentsModule extends AbstractModule
{
	@Override
	protected void configure()
	{
	}
}
