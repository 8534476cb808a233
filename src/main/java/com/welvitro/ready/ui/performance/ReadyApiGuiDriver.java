/*
 * Lets an external JMX client drive the application GUI: import, create and remove projects, run
 * actions and tests, find and show items, start virts, read memory use and exit. Most operations
 * time themselves with a StopWatch and return a GuiDriverResponse carrying the elapsed
 * milliseconds, the target's id and name, and the error or null. Items are found by id through
 * ModelSupport in the workspace captured at construction. The constructor registers the instance
 * on the event bus. A showModelItem call with a null id waits on this object's monitor until
 * handleModuleWasShownMessage sets isModuleDisplayed and notifies it, or until
 * displayModuleTimeout passes.
 */
package com.welvitro.ready.ui.performance;

import com.eviware.loadui.ui.actions.toolbar.RunAndStopLoadUITestAction;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.impl.WsdlInterfaceFactory;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.support.WadlImporter;
import com.eviware.soapui.impl.support.definition.support.ReadyApiXmlException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.CancelException;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModuleDisplayedMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class ReadyApiGuiDriver implements ReadyApiGuiDriverMBean
{
	public static final Logger logger = LoggerFactory.getLogger( ReadyApiGuiDriver.class );
	/**
	 * Upper bound for the wait in showModelItem.
	 */
	private static final int displayModuleTimeout = 20000; // milliseconds
	/**
	 * Returned unchanged by isRIALoaded.
	 */
	public static boolean isRIALoaded = false;

	/**
	 * Passed to RunAndStopLoadUITestAction when runTest starts a load test.
	 */
	public static LoadUITestUtils loadUITestUtils;
	/**
	 * Written while holding this object's monitor, and shared with the event handler thread.
	 */
	private static volatile boolean isModuleDisplayed = false;

	private final SoapUIProCore soapUICore = SoapUIProCore.getInstance();
	/**
	 * Captured once; loadWorkspace switches the file behind this same object.
	 */
	private Workspace workspace = ApplicationEnvironment.getWorkspace();

	public ReadyApiGuiDriver()
	{
		// Registration is needed for handleModuleWasShownMessage to receive events; finalize
		// unregisters.
		EventBus.getEventBus().register( this );
	}

	@Override
	public GuiDriverResponse importProject( String path )
	{
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		try
		{
			Project project = workspace.importProject( path );
			return makeSuccessResponse( stopWatch, project );
		}
		catch( SoapUIException e )
		{
			return makeErrorResponse( stopWatch, null, e );
		}
	}

	@Override
	public boolean removeProject( String projectId )
	{
		// An unknown id, or an id of a non-project item, returns false.
		ModelItem modelItem = getModelItemById( projectId );

		if( modelItem instanceof Project )
		{
			workspace.removeProject( ( Project )modelItem );
			return true;
		}

		return false;
	}

	@Override
	public void clearWorkspace()
	{
		// Always removes index 0 until the count reaches zero, because each removal shifts the
		// remaining projects down.
		while( workspace.getProjectCount() > 0 )
		{
			workspace.removeProject( workspace.getProjectAt( 0 ) );
		}
	}

	@Override
	public GuiDriverResponse executeAction( String actionId, String targetId, String argument )
	{
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();

		// A blank targetId makes the workspace the action's target.
		ModelItem target = StringUtils.hasContent( targetId ) ? getModelItemById( targetId ) : workspace;
		SoapUIAction<ModelItem> action = soapUICore.getActionRegistry().getAction( actionId );
		try
		{
			action.perform( target, argument );
		}
		catch( Throwable t )
		{
			logger.error( "Couldn't execute action from MBean", t );
			return makeErrorResponse( stopWatch, target, t );
		}
		return makeSuccessResponse( stopWatch, target );
	}

	@Override
	public List<String> findModelItemsByName( String owningTreeItemId, String name )
	{
		ModelItem owner;
		if( owningTreeItemId == null )
		{
			owner = workspace;
		}
		else
		{
			owner = getModelItemById( owningTreeItemId );
		}

		// An unknown owner id yields an empty list rather than null.
		return owner == null ? new ArrayList<String>() : getIdsForItemsNamed( name, owner );
	}

	/**
	 * Walks depth-first and matches names ignoring case, with nested matches included, so each
	 * match comes before the matches beneath it.
	 */
	private List<String> getIdsForItemsNamed( String name, ModelItem owner )
	{
		List<String> result = new ArrayList<String>();
		for( ModelItem child : owner.getChildren() )
		{
			if( name.equalsIgnoreCase( child.getName() ) )
			{
				result.add( child.getId() );
			}
			result.addAll( getIdsForItemsNamed( name, child ) );
		}
		return result;
	}

	@Override
	public GuiDriverResponse showModelItem( String itemId )
	{
		return showModelItem( itemId, null );
	}

	@Override
	public GuiDriverResponse showModelItem( String itemId, ReadyApiTool targetTool )
	{
		// A null tool passes a null tool id on to UISupport.
		final String targetToolId = targetTool == null ? null : targetTool.getId();
		ModelItem modelItem = getModelItemById( itemId );
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();

		// A null id means display a whole module instead of one item.
		if( itemId == null )
		{
			synchronized( this )
			{
				try
				{
					// Reset before displaying, so only a notification after this call counts.
					isModuleDisplayed = false;
					UISupport.displayModule( targetToolId );
					// wait releases the monitor so the handler can enter; the flag then tells a
					// notify apart from a timeout.
					wait( displayModuleTimeout );
					if( !isModuleDisplayed )
					{
						// The catch below turns the timeout into an error response.
						throw new TimeoutException( "Display module timeout." );
					}
				}
				catch( Exception t )
				{
					logger.error( "Couldn't display module: " + targetToolId, t );
					return makeErrorResponse( stopWatch, modelItem, t );
				}
			}
		}

		else
		{
			UISupport.displayItem( modelItem, targetToolId );
		}

		return makeSuccessResponse( stopWatch, modelItem );
	}

	@Override
	public boolean closeModelItemPanel( String itemId )
	{
		try
		{
			ModelItem modelItem = getModelItemById( itemId );
			SoapUIDesktop desktop = ApplicationEnvironment.getDesktop();

			// Returns false when the item or the desktop is missing.
			if( modelItem != null && desktop != null )
			{
				desktop.closeDesktopPanel( modelItem );
				return true;
			}
		}
		catch( Exception t )
		{
			logger.error( "Couldn't close desktop panel", t );
		}

		return false;
	}

	@Override
	public boolean startVirt( String projectId, String virtName )
	{
		ModelItem modelItem = getModelItemById( projectId );
		boolean success = false;

		if( modelItem instanceof Project )
		{
			Project project = ( Project )modelItem;
			// Looked up by name, not by id.
			GenericMockService virt = findVirt( virtName, project );

			if( virt != null )
			{
				try
				{
					virt.start();
					success = true;
				}
				catch( Exception e )
				{
					logger.error( "Error when starting virt [" + virtName + "]", e );
				}
			}
			else
			{
				logger.warn( "Virt {} not found in project {}", virtName, project.getName() );
			}
		}
		else
		{
			logger.warn( "No project found for ID {}", projectId );
		}

		return success;
	}

	private GenericMockService findVirt( String virtName, Project project )
	{
		// Searches SOAP mock services by name first, then REST mock services.
		GenericMockService virt = null;

		if( virt == null )
		{
			virt = project.getMockServiceByName( virtName );
		}
		if( virt == null )
		{
			virt = project.getRestMockServiceByName( virtName );
		}
		return virt;
	}

	@Override
	public GuiDriverResponse runTest( String testItemId )
	{
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		ModelItem modelItem = getModelItemById( testItemId );
		// An unknown id returns an error response.
		if( modelItem == null )
		{
			return makeErrorResponse( stopWatch, null, new Exception( "Model item not found." ) );
		}
		try
		{
			if( modelItem instanceof TestRunnable )
			{
				( ( TestRunnable )modelItem ).run( new StringToObjectMap(), false );
			}
			else if( modelItem instanceof LoadUITestPro )
			{
				// The load test is started on the Swing thread while this thread polls the test
				// monitor.
				SwingUtilities.invokeLater( new Runnable()
				{
					@Override
					public void run()
					{
						RunAndStopLoadUITestAction runTest = new RunAndStopLoadUITestAction( loadUITestUtils, EventBus.getEventBus() );
						runTest.perform( ( LoadTestModelItem )modelItem, null );
					}
				} );
				// Polls up to 100 times at 100 ms intervals, about 10 seconds, for a running test
				// to appear.
				for( int i = 0; i < 100; i++ )
				{
					if( ApplicationEnvironment.getTestMonitor().hasRunningTests() )
					{
						break;
					}
					Thread.sleep( 100 );
				}
				if( !ApplicationEnvironment.getTestMonitor().hasRunningTests() )
				{
					return makeErrorResponse( stopWatch, modelItem, new Exception( "The load test was not run in 10 seconds after running or stopped too quickly" ) );
				}
			}
			// Waits with no timeout until no test is running, so the elapsed time covers the whole
			// run.
			while( ApplicationEnvironment.getTestMonitor().hasRunningTests() )
			{
				Thread.sleep( 100 );
			}
			return makeSuccessResponse( stopWatch, modelItem );
		}
		catch( Exception e )
		{
			return makeErrorResponse( stopWatch, modelItem, e );
		}
	}

	private GuiDriverResponse makeSuccessResponse( StopWatch stopWatch, ModelItem target )
	{
		// A null target gives a null id and name in the response.
		String modelItemId = target == null ? null : target.getId();
		String modelItemName = target == null ? null : target.getName();
		return new GuiDriverResponse( stopWatch.getTime(), modelItemId, modelItemName, null );
	}

	private GuiDriverResponse makeErrorResponse( StopWatch stopWatch, ModelItem target, Throwable error )
	{
		String modelItemId = target == null ? null : target.getId();
		String modelItemName = target == null ? null : target.getName();
		return new GuiDriverResponse( stopWatch.getTime(), modelItemId, modelItemName, error );
	}

	@Override
	public GuiDriverResponse loadWorkspace( String path )
	{
		File file = new File( path );

		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		try
		{
			workspace.switchWorkspace( file );
			return makeSuccessResponse( stopWatch, workspace );
		}
		catch( SoapUIException e )
		{
			return makeErrorResponse( stopWatch, workspace, e );
		}
	}

	@Override
	public long getMemoryConsumption()
	{
		// Requests a collection first, so the used-heap figure (total minus free) leaves out
		// collectable garbage when the JVM honours the request.
		System.gc();
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	@Override
	public void exitReadyApi()
	{
		logger.info( "JMX test bean shutting down " + ReadyApiCoreModule.READY_API_NAME + " ..." );
		// Exits on a separate thread, so this MBean call returns before the JVM stops.
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// give time to reply before exiting
					Thread.sleep( 1000 );
				}
				catch( InterruptedException e )
				{
				}
				// Exits with status 0 even if the sleep was interrupted.
				System.exit( 0 );
			}
		} ).start();
	}

	@Override
	public boolean isRIALoaded()
	{
		return isRIALoaded;
	}

	@Override
	public GuiDriverResponse createNewProject( String path, String name, DefinitionType type, String url )
	{
		StopWatch stopwatch = new StopWatch();
		stopwatch.start();
		// A null or empty name or path is rejected before anything is created.
		if( name == null || name.length() == 0 || path == null || path.length() == 0 )
			return makeErrorResponse( stopwatch, workspace, new Exception( "New project name is not specified!" ) );

		File outputFolder = null;

		Project project = null;
		try
		{
			// The path and name are joined directly, so "/tmp/" plus "Demo" gives "/tmp/Demo"; the
			// path needs a trailing separator.
			project = workspace.createProject( name, new File( path + name ) );
		}
		catch( SoapUIException e )
		{
			return makeErrorResponse( stopwatch, workspace, new Exception( "Failed to create the new project!" ) );
		}

		WsdlProject wsdlProject = ( WsdlProject )project;

		// Any other type creates the project with no service added.
		switch( type )
		{
		case WADL: // Adding new WADL service to created project
			// The new REST interface gets a name derived from "Service" and the project's existing
			// interfaces.
			RestService service = ( RestService )wsdlProject.addNewInterface(
					ModelItemNamer.createName( "Service", project.getInterfaceList() ), "rest" );

			UISupport.select( service );

			try
			{
				WadlImporter importer = new WadlImporter( service );
				importer.initFromWadl( url );
			}
			catch( ReadyApiXmlException e )
			{
				// Each failure removes the new interface, so no partly imported service stays in
				// the project.
				wsdlProject.removeInterface( service );
				return makeErrorResponse( stopwatch, workspace, new Exception( "Failed to add WADL definition!" ) );
			}
			catch( CancelException ce )
			{
				wsdlProject.removeInterface( service );
				return makeErrorResponse( stopwatch, workspace, new Exception( "Failed to add WADL definition!" ) );
			}
			catch( Exception exception )
			{
				wsdlProject.removeInterface( service );
				return makeErrorResponse( stopwatch, workspace, new Exception( "Failed to add WADL definition!" ) );
			}

			break;

		case WSDL:
			// Adding new WSDL service to created project
			try
			{
				WsdlInterfaceFactory.importWsdl( wsdlProject, url, false );
			}
			catch( SoapUIException e )
			{
				return makeErrorResponse( stopwatch, workspace, new Exception( "Failed to add WSDL definition" ) );
			}
			break;
		}

		// Shown only after any definition import has succeeded.
		UISupport.selectAndShow( project );
		return makeSuccessResponse( stopwatch, wsdlProject );
	}

	/**
	 * Despite the parameter name, this resolves any item id inside the workspace.
	 */
	private ModelItem getModelItemById( String projectId )
	{
		return ModelSupport.findModelItemById( projectId, workspace );
	}

	@Handler
	public void handleModuleWasShownMessage( ModuleDisplayedMessage message )
	{
		synchronized( this )
		{
			isModuleDisplayed = true;
			notify();
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Unregisters from the event bus when the object is finalized.
		EventBus.getEventBus().unregister( this );
	}
}
