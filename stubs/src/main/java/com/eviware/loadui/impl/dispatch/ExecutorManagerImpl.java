// Stand-in for the load engine's executor manager: the scheduled executor that the load screens
// and the engine share.
package com.eviware.loadui.impl.dispatch;

import com.google.inject.Singleton;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@Singleton
public class ExecutorManagerImpl
{
	private volatile ScheduledExecutorService executor;

	public synchronized void initialize()
	{
		if( executor == null )
			executor = Executors.newScheduledThreadPool( 2, runnable -> {
				Thread thread = new Thread( runnable, "loadui-scheduled-executor" );
				thread.setDaemon( true );
				return thread;
			} );
	}

	public ScheduledExecutorService getScheduledExecutor()
	{
		initialize();
		return executor;
	}
}
