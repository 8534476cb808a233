// Stand-in for the load engine's functional-test runner module: the load test behind a project's load test item.
package com.eviware.loadui.components.soapui;

import com.google.inject.AbstractModule;
import com.welvitro.load.impl.LoadUITestUtils;

public class LoadUISoapUIRunnerModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( LoadUITestUtils.class );
	}
}
