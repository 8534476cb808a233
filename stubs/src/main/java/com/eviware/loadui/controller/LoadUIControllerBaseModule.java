// Stand-in for the load engine's controller module: the project builder; the load tests of a project are built by the engine's LoadTestFacadeImpl, so it holds nothing of its own.
package com.eviware.loadui.controller;

import com.google.inject.AbstractModule;
import com.eviware.loadui.api.model.ProjectBuilder;

public class LoadUIControllerBaseModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( ProjectBuilder.class ).toInstance( new ProjectBuilder()
		{
		} );
	}
}
