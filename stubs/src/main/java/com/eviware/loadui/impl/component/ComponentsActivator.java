// Stand-in for the activator of the load components (the generators are created by each run): there is nothing to start.
package com.eviware.loadui.impl.component;

import com.google.inject.Singleton;

@Singleton
public class ComponentsActivator
{
	public void start() throws Exception
	{
	}
}
