package com.welvitro.load.facade;

import com.eviware.loadui.api.events.command.project.ProjectPropertyUpdateCommand;
import com.eviware.loadui.api.events.command.scenario.LoadScenarioCreateCommand;
import com.eviware.loadui.api.assertion.Tolerance;
import com.eviware.loadui.api.events.command.targets.AddTargetToScenarioCommand;
import com.eviware.loadui.api.events.notify.assertion.AssertionsStateChangeNotification;
import com.eviware.loadui.api.events.notify.test.ExecutionStatistic;
import com.eviware.loadui.api.events.notify.test.TestCompletedNotification;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.util.assertion.RangeConstraint;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.load.facade.impl.profiles.RampUpVUProfile;
import com.welvitro.load.facade.impl.profiles.RampUpVUProfileType;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import net.engio.mbassy.listener.Handler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoadTestRunTest
{
	private final ReadyApiEventBus eventBus = ReadyApiCoreModule.getEventBus();
	private final List<Object> notifications = new CopyOnWriteArrayList<>();
	private final AtomicInteger hits = new AtomicInteger();
	private HttpServer server;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer()
	{
		if( server != null )
			server.stop( 0 );
	}

	@Handler
	public void onCompleted( TestCompletedNotification notification )
	{
		notifications.add( notification );
	}

	@Handler
	public void onAssertionsStateChanged( AssertionsStateChangeNotification notification )
	{
		notifications.add( notification );
	}

	private String serve() throws Exception
	{
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", exchange -> {
			hits.incrementAndGet();
			byte[] body = "hello".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Builds a load test of a project as the screens do: a scenario and a test case target by command.
	 */
	private LoadTestFacadeImpl loadTest( String url, long users ) throws Exception
	{
		WsdlProject project = new WsdlProject();
		WsdlTestCase testCase = project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
		HttpTestRequestStep step = (HttpTestRequestStep)testCase.addTestStep( "httprequest", "Get" );
		step.getHttpRequest().setEndpoint( url );
		step.getHttpRequest().setMethod( "GET" );

		LoadTestFacadeImpl facade = facade( project.addNewLoadUITest( "Load" ) );
		eventBus.post( new LoadScenarioCreateCommand( facade.getProjectId(), "Scenario 1" ) );
		LoadScenario scenario = (LoadScenario)facade.getScenarios().get( 0 );
		eventBus.post( new AddTargetToScenarioCommand( facade.getProjectId(), scenario,
				new TestCaseLoadTarget( testCase, scenario.getSceneItem().getId(), "empty" ) ) );
		eventBus.post( new ProjectPropertyUpdateCommand( facade.getProjectItem(), "rate", users ) );
		scenario.getSceneItem().setLimit( "Time", 2 );
		return facade;
	}

	private static LoadTestFacadeImpl facade( LoadTestModelItem item )
	{
		return (LoadTestFacadeImpl)new LoadUITestUtils().asLoadUITest( item ).getLoadTestFacade();
	}

	@Test
	public void runsTheTargetsWithTheProfilesUsersAndFillsStatistics() throws Exception
	{
		eventBus.register( this );
		LoadTestFacadeImpl facade = loadTest( serve(), 3 );
		LoadScenario scenario = (LoadScenario)facade.getScenarios().get( 0 );
		scenario.selectProfile( new RampUpVUProfileType() );
		RampUpVUProfile profile = (RampUpVUProfile)scenario.getLoadProfile();
		profile.setRampDuration( 0 );
		profile.setWaitTime( 100 );

		facade.startTest();
		assertTrue( facade.getRunning() );
		assertTrue( facade.awaitCompletion( 10000 ) );
		assertFalse( facade.isRunning() );
		eventBus.unregister( this );

		assertEquals( 1, notifications.size() );
		Execution execution = facade.getExecutions().get( 0 );
		Map<String, Object> results = execution.getMetadata();
		long requests = (Long)results.get( "requests" );
		assertEquals( hits.get(), requests );
		// three users, each running every 100 ms or so, for two seconds
		assertTrue( "requests: " + requests, requests >= 15 && requests <= 70 );
		assertEquals( 0L, results.get( "failures" ) );
		assertEquals( 5 * requests, results.get( "bytes" ) );
		assertTrue( execution.getLength() >= 2000 );
		assertEquals( requests, facade.getLoadTransactionTable().getItems().size() );

		List<?> samples = facade.getStatistics();
		assertTrue( samples.size() >= 2 );
		ExecutionStatistic first = (ExecutionStatistic)samples.get( 0 );
		assertEquals( 2, first.getTps().length );
		assertTrue( first.getTps()[0] > 0 );
		assertEquals( first.getTps()[0], first.getTps()[1] );
		assertTrue( first.getVirtualUsersPerSecond()[1] > 0 );
	}

	@Test
	public void countsFailedRunsAndStopsOnRequest() throws Exception
	{
		String url = serve();
		server.stop( 0 );
		server = null;
		LoadTestFacadeImpl facade = loadTest( url, 2 );
		( (LoadScenario)facade.getScenarios().get( 0 ) ).getSceneItem().setLimit( "Time", 0 );
		assertEquals( 0, facade.getDuration() );
		facade.startTest();
		Thread.sleep( 1500 );
		facade.stopTest();
		assertTrue( facade.awaitCompletion( 10000 ) );
		Map<String, Object> results = facade.getExecutions().get( 0 ).getMetadata();
		assertTrue( (Long)results.get( "requests" ) > 0 );
		assertEquals( results.get( "requests" ), results.get( "failures" ) );
	}

	@Test
	public void aRunFailsTheAssertionsWhoseStatisticLeavesItsRangeAndTheProjectKeepsThem() throws Exception
	{
		LoadTestFacadeImpl facade = loadTest( serve(), 2 );
		facade.addAssertion( "Requests", "PER_SECOND", new Tolerance( 0, 0 ), new RangeConstraint( 0, 0 ), "No requests",
				false, false, true );
		facade.addAssertion( "Failures", "TOTAL", new Tolerance( 0, 0 ), new RangeConstraint( 0, 0 ), "No failures", false,
				false, true );
		eventBus.register( this );
		facade.startTest();
		assertTrue( facade.awaitCompletion( 10000 ) );
		eventBus.unregister( this );

		List<Object> assertions = new ArrayList<>( facade.getAssertions() );
		assertTrue( ( (LoadAssertion)assertions.get( 0 ) ).getFailed() );
		assertFalse( ( (LoadAssertion)assertions.get( 1 ) ).getFailed() );
		assertEquals( 1, notifications.stream().filter( AssertionsStateChangeNotification.class::isInstance ).count() );

		File file = folder.newFile( "project.xml" );
		facade.getRAProject().saveAs( file.getPath() );
		LoadTestFacadeImpl reopened = facade( new WsdlProject( file.getPath() ).getLoadUITestList().get( 0 ) );
		assertEquals( 2, reopened.getAssertions().size() );
		LoadAssertion kept = (LoadAssertion)reopened.getAssertions().iterator().next();
		assertEquals( "No requests", kept.getLabel() );
		assertEquals( "PER_SECOND", kept.getStatistic().getLabel() );
		assertEquals( 0, ( (RangeConstraint)kept.getConstraint() ).getMax(), 0 );
	}
}
