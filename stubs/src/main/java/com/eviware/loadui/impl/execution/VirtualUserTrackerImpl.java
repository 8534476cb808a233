// Stand-in for the load engine's virtual user tracker: there is nothing to track outside a run.
package com.eviware.loadui.impl.execution;

import com.eviware.loadui.api.analytics.VirtualUserTracker;
import com.google.inject.Singleton;

@Singleton
public class VirtualUserTrackerImpl implements VirtualUserTracker
{
	public void init()
	{
	}
}
