package com.eviware.loadui.cmd;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.impl.statistics.store.TestEventManagerImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.cmd.runner.loaduicommandlinerunner.LoadUITestParamsImpl;
import org.junit.Test;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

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
		PrintStream console = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr( new PrintStream( err, true ) );
		try
		{
			assertFalse( runner.start( params, new WsdlProject() ) );
		}
		finally
		{
			System.setErr( console );
		}
		assertEquals( "The project has no load test named Missing", err.toString().trim() );
	}

	@Test
	public void runsTheNamedLoadTestOfAProjectFileAndSavesItBack() throws Exception
	{
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders( 200, 2 );
			exchange.getResponseBody().write( "ok".getBytes() );
			exchange.close();
		} );
		server.setExecutor( java.util.concurrent.Executors.newCachedThreadPool() );
		server.start();
		File file = File.createTempFile( "load", "-soapui-project.xml" );
		try
		{
			WsdlProject project = new WsdlProject();
			HttpTestRequestStep step = (HttpTestRequestStep)project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" )
					.addTestStep( "httprequest", "Get" );
			step.getHttpRequest().setEndpoint( "http://localhost:" + server.getAddress().getPort() + "/" );
			step.getHttpRequest().setMethod( "GET" );
			Element loadTest = (Element)project.getConfig().getDomNode()
					.appendChild( project.getConfig().getDomNode().getOwnerDocument().createElement( "loadUITest" ) );
			loadTest.setAttribute( "name", "Load 1" );
			loadTest.setAttribute( "rate", "2" );
			Element scenario = (Element)loadTest.appendChild( loadTest.getOwnerDocument().createElement( "scenario" ) );
			scenario.setAttribute( "name", "Scenario 1" );
			scenario.setAttribute( "timeLimit", "3" );
			scenario.setAttribute( "profile", "Burst" );
			Element target = (Element)scenario.appendChild( loadTest.getOwnerDocument().createElement( "target" ) );
			target.setAttribute( "testSuite", "Suite" );
			target.setAttribute( "testCase", "Case" );
			project.saveIn( file );

			WsdlProject loaded = new WsdlProject( file.getPath() );
			LoadUITestParamsImpl params = new LoadUITestParamsImpl();
			params.setTestName( "Load 1" );
			assertTrue( runner.start( params, loaded ) );
			assertTrue( hits.get() > 0 );

			loaded.saveIn( file );
			WsdlProject reloaded = new WsdlProject( file.getPath() );
			LoadTestFacadeImpl facade = (LoadTestFacadeImpl)new LoadUITestUtils()
					.asLoadUITest( reloaded.getLoadUITestList().get( 0 ) ).getLoadTestFacade();
			assertEquals( 3, facade.getDuration() );
			assertEquals( 2, facade.getProjectItem().getRate() );
			assertEquals( "Burst", ( (com.welvitro.load.facade.LoadScenario)facade.getScenarios().get( 0 ) ).getLoadProfile().getType().getName() );
			assertEquals( 1, ( (com.welvitro.load.facade.LoadScenario)facade.getScenarios().get( 0 ) ).getLoadTargets().size() );
		}
		finally
		{
			server.stop( 0 );
			file.delete();
		}
	}
}
