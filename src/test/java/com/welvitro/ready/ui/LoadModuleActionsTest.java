package com.welvitro.ready.ui;

import com.eviware.loadui.api.execution.Phase;
import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.impl.execution.TestRunnerImpl;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.loadui.ui.actions.LoadUIModuleActionListBuilder;
import com.eviware.loadui.ui.actions.LoadUITestMenuActionGroup;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.loadui.view.test.LoadUITestPanel;
import com.welvitro.loadui.view.test.add.NewLoadUITestDialog;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarComponentRegistry;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The load module of the desktop start: its menus and toolbar carry the actions of its groups,
 * and a load test opens in its editor and runs from the toolbar's run action.
 */
public class LoadModuleActionsTest
{
	@Test
	public void theLoadModuleOffersItsActionsAndRunsALoadTestFromItsEditor() throws Exception
	{
		Injector injector = ReadyApiMain.createInjector( Collections.singletonList( new LoadUIUIModule() ) );
		ReadyApiMain.start( injector );
		ReadyApiUi ui = injector.getInstance( ReadyApiUi.class );
		ui.runReadyApi();
		JFrame window = ( (SwingReadyApiUi)ui ).getMainWindow();
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
		} );
		server.start();
		WsdlProjectPro project = new WsdlProjectPro();
		try
		{
			ClassicModuleGui gui = (ClassicModuleGui)injector.getInstance( Key.get( new TypeLiteral<Set<ReadyApiModule>>()
			{
			} ) ).iterator().next().getGui();
			// The active module's menus stand in the main window's menu bar.
			UISupport.displayModule( LoadUIUIModule.ID );
			JMenu loadMenu = window.getJMenuBar().getMenu( 1 );
			assertEquals( "Load", loadMenu.getText() );
			assertEquals( List.of( "Run", "New Load Test", "Import Load Tests", "New Scenario", "Report" ), texts( loadMenu ) );
			List<ToolbarItem> toolbar = new ArrayList<>( new ReadyApiToolbarComponentRegistry()
					.getToolbarComponentGroup( gui.getModuleToolbarComponentGroupId() ).getToolbarItems() );
			assertEquals( 5, toolbar.size() );

			WsdlTestCase testCase = project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
			HttpTestRequestStep step = (HttpTestRequestStep)testCase.addTestStep( "httprequest", "Get" );
			step.getHttpRequest().setEndpoint( "http://localhost:" + server.getAddress().getPort() + "/" );
			step.getHttpRequest().setMethod( "GET" );
			SoapUI.getWorkspace().addProject( project );
			assertEquals( List.of( "New Load Test", "Import Load Tests" ),
					names( new LoadUIModuleActionListBuilder().buildActionList( project ) ).subList( 0, 2 ) );

			SoapUI.setDesktop( gui.getComponent().getDesktop() );
			NewLoadUITestDialog newTest = new NewLoadUITestDialog( injector.getInstance( LoadUIViewFactory.class ), project );
			newTest.getLayoutView().getTestCaseBox().setSelectedIndex( 1 );
			newTest.getRootPane().getDefaultButton().doClick();
			LoadTestModelItem loadTest = newTest.getLoadTest();
			assertEquals( List.of( loadTest ), project.getLoadUITestList() );
			LoadTestFacadeImpl facade = (LoadTestFacadeImpl)injector.getInstance( LoadUITestUtils.class )
					.asLoadUITest( loadTest ).getLoadTestFacade();
			LoadScenario scenario = (LoadScenario)facade.getScenarios().get( 0 );
			assertEquals( testCase, ( (TestCaseLoadTarget)scenario.getLoadTargets().get( 0 ) ).getTestCase() );

			ActionList testActions = new LoadUIModuleActionListBuilder().buildActionList( loadTest );
			ActionMapping[] mapped = LoadUITestMenuActionGroup.class.getAnnotation( ActionGroup.class ).actions();
			assertEquals( List.of( mapped[0].name(), "Rename", "Delete", mapped[5].name(), "New Scenario",
					"Report", "Launch Test Runner" ), names( testActions ) );
			testActions.getActionAt( 0 ).actionPerformed( null );
			DesktopPanel editor = null;
			for( DesktopPanel desktopPanel : gui.getComponent().getDesktop().getDesktopPanels() )
				editor = desktopPanel.getModelItem() == loadTest ? desktopPanel : editor;
			LoadUITestPanel panel = (LoadUITestPanel)editor.getComponent();
			assertEquals( 7, panel.getPages().getTabCount() );

			List<Phase> phases = new CopyOnWriteArrayList<>();
			TestRunnerImpl.INSTANCE.registerTask( ( execution, phase ) -> phases.add( phase ), Phase.values() );
			// The load test is selected in the module's navigator.
			assertTrue( gui.getComponent().getNavigator().selectModelItem( loadTest ) );
			AbstractButton run = button( toolbar.get( 0 ).getComponent() );
			assertTrue( run.isEnabled() );
			run.doClick();
			assertTrue( facade.isRunning() );
			assertTrue( SoapUI.getTestMonitor().hasRunningTests() );
			assertEquals( "Stop", loadMenu.getItem( 0 ).getText() );
			Thread.sleep( 2000 );
			run.doClick();
			assertTrue( facade.awaitCompletion( 10000 ) );
			assertEquals( "Run", loadMenu.getItem( 0 ).getText() );
			assertFalse( facade.isRunning() );
			assertFalse( SoapUI.getTestMonitor().hasRunningTests() );
			assertTrue( hits.get() > 0 );
			assertEquals( List.of( Phase.values() ), phases );
			assertFalse( facade.getStatistics().isEmpty() );
			editor.onClose( false );
		}
		finally
		{
			server.stop( 0 );
			SoapUI.getWorkspace().removeProject( project );
			window.dispose();
		}
	}

	private static AbstractButton button( Component component )
	{
		if( component instanceof AbstractButton )
			return (AbstractButton)component;
		return button( ( (Container)component ).getComponent( 0 ) );
	}

	private static List<String> texts( JMenu menu )
	{
		List<String> texts = new ArrayList<>();
		for( int i = 0; i < menu.getItemCount(); i++ )
			if( menu.getItem( i ) != null )
				texts.add( menu.getItem( i ).getText() );
		return texts;
	}

	private static List<String> names( ActionList actions )
	{
		List<String> names = new ArrayList<>();
		for( int i = 0; i < actions.getActionCount(); i++ )
			if( actions.getActionAt( i ) != null )
				names.add( (String)actions.getActionAt( i ).getValue( Action.NAME ) );
		return names;
	}
}
