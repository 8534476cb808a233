package com.eviware.loadui.cmd;

import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.api.testevents.MessageLevel;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.util.testevents.MessageTestEvent;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.cmd.runner.loaduicommandlinerunner.LoadUITestParamsImpl;

import java.util.List;
import java.util.Map;

/**
 * Runs one load test of a project to its end and prints its results. The run succeeds when no
 * target run failed.
 */
@Singleton
public class LoadUITestCmdLineRunner
{
	private final LoadUITestUtils loadUITestUtils;
	private final TestEventManager testEventManager;

	@Inject
	public LoadUITestCmdLineRunner( LoadUITestUtils loadUITestUtils, TestEventManager testEventManager )
	{
		this.loadUITestUtils = loadUITestUtils;
		this.testEventManager = testEventManager;
		// On the command line nothing else observes the test events, so their messages go to the console.
		testEventManager.registerObserver( entry -> {
			if( entry.getTestEvent() instanceof MessageTestEvent event )
				( event.getLevel() == MessageLevel.NOTIFICATION ? System.out : System.err ).println( event.getMessage() );
		} );
	}

	public boolean start( LoadUITestParamsImpl params, WsdlProject project ) throws InterruptedException
	{
		LoadTestModelItem modelItem = null;
		for( LoadTestModelItem item : project.getLoadUITestList() )
			if( params.getTestName() == null || params.getTestName().equals( item.getName() ) )
			{
				modelItem = item;
				break;
			}
		if( modelItem == null )
		{
			testEventManager.logMessage( MessageLevel.ERROR, "The project has no load test named " + params.getTestName() );
			return false;
		}
		LoadTestFacade facade = loadUITestUtils.asLoadUITest( modelItem ).getLoadTestFacade();
		return run( params, facade );
	}

	boolean run( LoadUITestParamsImpl params, LoadTestFacade facade ) throws InterruptedException
	{
		if( params.getLimit() > 0 )
			for( Object scenario : facade.getScenarios() )
				( (LoadScenario)scenario ).getSceneItem().setLimit( "Time", params.getLimit() );
		if( facade.getDuration() == 0 )
		{
			testEventManager.logMessage( MessageLevel.ERROR, "The load test " + facade.getTitle()
					+ " has no time limit; set one with -l" );
			return false;
		}
		testEventManager.logMessage( MessageLevel.NOTIFICATION, "Load test " + facade.getTitle() + " started" );
		facade.startTest();
		while( facade.isRunning() )
			Thread.sleep( 200 );
		List<Execution> executions = facade.getExecutions();
		Map<String, Object> results = executions.get( executions.size() - 1 ).getMetadata();
		System.out.printf( "Load test %s: %s runs, %s failed, %s bytes, time taken avg %s ms, min %s ms, max %s ms%n",
				facade.getTitle(), results.get( "requests" ), results.get( "failures" ), results.get( "bytes" ),
				results.get( "avgTimeTaken" ), results.get( "minTimeTaken" ), results.get( "maxTimeTaken" ) );
		return Long.valueOf( 0 ).equals( results.get( "failures" ) );
	}
}
