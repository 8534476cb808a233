// Stand-in for the activator of the components that run functional test cases in load tests: there is nothing to start.
package com.eviware.loadui.components.soapui;

import com.google.inject.Singleton;

@Singleton
public class SoapUIComponentActivator
{
	public void start() throws Exception
	{
	}
}
