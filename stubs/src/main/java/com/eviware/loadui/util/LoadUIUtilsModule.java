// Stand-in for the load engine's utilities module: the scheduler that the load screens and the engine share.
package com.eviware.loadui.util;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class LoadUIUtilsModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( ScheduledExecutorService.class ).annotatedWith( Names.named( "loadui-scheduled-executor-service" ) )
				.toInstance( Executors.newSingleThreadScheduledExecutor() );
	}
}
