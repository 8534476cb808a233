package com.eviware.loadui.cmd;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.impl.statistics.store.TestEventManagerImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.cmd.runner.loaduicommandlinerunner.LoadUITestParamsImpl;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoadUITestCmdLineRunnerTest
{
	private final LoadUITestCmdLineRunner runner = new LoadUITestCmdLineRunner( new LoadUITestUtils(),
			new TestEventManagerImpl() );

	@Test
	public void runsForTheGivenLimitAndRefusesARunWithoutEnd() throws Exception
	{
		LoadUITestParamsImpl params = new LoadUITestParamsImpl();
		LoadTestFacadeImpl facade = new LoadTestFacadeImpl( "Load" );
		facade.createScenario( "Scenario 1" );
		assertFalse( runner.run( params, facade ) );
		assertTrue( facade.getExecutions().isEmpty() );

		params.setLimit( 1 );
		assertTrue( runner.run( params, facade ) );
		assertEquals( 1, facade.getDuration() );
		assertEquals( 1, facade.getExecutions().size() );
		facade.release();
	}

	@Test
	public void refusesAProjectWithoutTheNamedLoadTest() throws Exception
	{
		LoadUITestParamsImpl params = new LoadUITestParamsImpl();
		params.setTestName( "Missing" );
		assertFalse( runner.start( params, new WsdlProject() ) );
	}
}
