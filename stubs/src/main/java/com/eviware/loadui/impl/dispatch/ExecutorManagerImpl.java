// Stand-in for the load engine's executor manager: each load test run makes its own executors,
// so there is nothing to start.
package com.eviware.loadui.impl.dispatch;

import com.google.inject.Singleton;

@Singleton
public class ExecutorManagerImpl
{
	public void initialize()
	{
	}
}
