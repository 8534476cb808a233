// Stand-in for the load engine's agent-socket-client module: nothing that the desktop screens take; the load tests run in this process (LoadTestFacadeImpl).
package com.eviware.loadui.impl.messaging.socket;

import com.google.inject.AbstractModule;

public class LoadUiSocketClientModule extends AbstractModule
{
	@Override
	protected void configure()
	{
	}
}
